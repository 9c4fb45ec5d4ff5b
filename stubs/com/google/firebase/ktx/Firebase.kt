// Stand-in for the Firebase common Kotlin extensions (not served by Maven Central): the Firebase receiver object.
package com.google.firebase.ktx

object Firebase
