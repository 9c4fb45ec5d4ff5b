// Stand-in for Google sign-in (a sign-in service, not rebuilt): answers with the account signed in on this device.
package com.google.android.gms.auth.api.signin

import android.content.Context
import org.json.JSONObject

object GoogleSignIn {
    /** The device's signed-in Google account (sub, email, name), or null when the user cancels. */
    var deviceAccount: JSONObject? = null

    /**
     * Ignores context and serverClientId; real Google sign-in runs an interactive flow.
     */
    fun signIn(context: Context, serverClientId: String, onResult: (JSONObject?, Boolean) -> Unit) =
        onResult(deviceAccount, deviceAccount == null)
}
