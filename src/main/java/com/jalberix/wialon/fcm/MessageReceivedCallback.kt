/*
 * Invoked after a message arrives; if notifications are available, it asks the parent's service
 * for a ringtone id and ignores the sound flag.
 */
package com.jalberix.wialon.fcm

import com.jalberix.wialon.data.Features

internal class MessageReceivedCallback(
     private val parent: MessageReceivedHandler
) : (Boolean) -> Unit {
    override fun invoke(isPlayedSound: Boolean) {
        if (Features.isNotificationsAvailable)
            parent.service.getRingtoneId(parent.serverHash, parent.userId, parent.userName)
    }
}
