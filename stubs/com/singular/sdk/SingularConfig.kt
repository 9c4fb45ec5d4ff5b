// Stand-in for the Singular SDK configuration and deep-link types (not served by Maven Central).
package com.singular.sdk

import android.content.Intent

class SingularConfig(val apiKey: String, val secret: String) {
    var linkIntent: Intent? = null
        private set
    var linkHandler: SingularLinkHandler? = null
        private set

    fun withSingularLink(intent: Intent, handler: SingularLinkHandler): SingularConfig = apply {
        linkIntent = intent
        linkHandler = handler
    }
}

fun interface SingularLinkHandler {
    fun onResolved(params: SingularLinkParams)
}

class SingularLinkParams(val deeplink: String?, val passthrough: String?, val isDeferred: Boolean)
