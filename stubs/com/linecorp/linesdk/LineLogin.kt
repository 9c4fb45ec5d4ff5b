// Stand-in for the LINE login SDK (a sign-in service, not rebuilt): answers with the LINE profile of this device.
package com.linecorp.linesdk

import android.content.Context
import org.json.JSONObject

object LineLogin {
    /** The device's LINE profile (userId, displayName, email), or null when login fails. */
    var deviceProfile: JSONObject? = null

    /**
     * Ignores context and channelId; real LINE login opens a login screen.
     */
    fun login(context: Context, channelId: String, onResult: (JSONObject?) -> Unit) = onResult(deviceProfile)
}
