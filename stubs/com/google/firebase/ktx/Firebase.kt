// Stand-in for the Firebase Kotlin entry point (not served), the receiver of Firebase.firestore.
package com.google.firebase.ktx

object Firebase
