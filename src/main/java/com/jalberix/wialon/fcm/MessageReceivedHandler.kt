package com.jalberix.wialon.fcm

import com.google.firebase.messaging.RemoteMessage
import kotlin.jvm.internal.Ref

/** Handles one push: stores it, then lets [MessageReceivedCallback] have the service show it. */
internal class MessageReceivedHandler(val service: AppMessagingService) {
    val serverHash = Ref.ObjectRef<String?>()
    val userId = Ref.LongRef()
    val userName = Ref.ObjectRef<String?>()
    var data: Map<String, String> = emptyMap()
        private set

    fun handle(message: RemoteMessage) {
        data = message.data
        serverHash.element = data["serverHash"]
        userId.element = data["userId"]?.toLongOrNull() ?: 0
        userName.element = data["userName"]
        service.component.updateFcmMessage().params(data).execute {
            service.handling = this
            try {
                MessageReceivedCallback(this)(false)  // no sound has been played for it yet
            } finally {
                service.handling = null
            }
        }
    }
}
