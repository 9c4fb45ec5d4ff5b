// Stand-in for the Firebase Cloud Messaging message type (not served by Maven Central): holds the data payload.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
