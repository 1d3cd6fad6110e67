package com.jalberix.wialon.fcm

import com.google.firebase.messaging.RemoteMessage

/** Handles one push: stores it, then lets [MessageReceivedCallback] have the service show it. */
internal class MessageReceivedHandler(val service: AppMessagingService) {
    var serverHash: String? = null
    var userId = 0L
    var userName: String? = null
    var data: Map<String, String> = emptyMap()
        private set

    fun handle(message: RemoteMessage) {
        data = message.data
        serverHash = data["serverHash"]
        // A missing or non-numeric userId becomes 0.
        userId = data["userId"]?.toLongOrNull() ?: 0
        userName = data["userName"]
        service.component.updateFcmMessage().params(data).execute {
            // Set only for the callback so getRingtoneId finds this data; the finally clears it
            // even when the callback throws.
            service.handling = this
            try {
                MessageReceivedCallback(this)(false)  // no sound has been played for it yet
            } finally {
                service.handling = null
            }
        }
    }
}
