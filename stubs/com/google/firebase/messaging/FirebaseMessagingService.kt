// Stand-in for the Firebase Cloud Messaging service base class (not served by Maven Central).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    /**
     * Nothing here calls these; real FCM delivers messages and tokens.
     */
    open fun onMessageReceived(message: RemoteMessage) {}
    open fun onNewToken(token: String) {}
    override fun onBind(intent: Intent?): IBinder? = null
}
