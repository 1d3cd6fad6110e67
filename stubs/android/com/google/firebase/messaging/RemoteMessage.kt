// Stands in for Firebase Cloud Messaging's push message (com.google.firebase:firebase-messaging, not served here):
// only its data payload, which is all the app reads.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
