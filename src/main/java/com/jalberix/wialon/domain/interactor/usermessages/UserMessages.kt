/*
 * Reads the user's unread messages and marks one as read, both through the notification
 * repository. SetMessageRead needs params with the message id before run.
 */
package com.jalberix.wialon.domain.interactor.usermessages

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.domain.repository.NotificationRepository
import javax.inject.Inject

/** Unread user messages, oldest first. */
class GetUserMessages @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<List<UserMessage>>() {
    /**
     * Keeps the repository's order, oldest first.
     */
    override suspend fun run(): Either<Failure, List<UserMessage>> = notificationRepository.getUserMessages().right()
}

/**
 * Marks one user message as read. messageId stays from the last params call, so params must come
 * first.
 */
class SetMessageRead @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<Unit>() {
    private var messageId = 0

    fun params(messageId: Int): SetMessageRead {
        this.messageId = messageId
        return this
    }

    override suspend fun run(): Either<Failure, Unit> = notificationRepository.setUserMessageRead(messageId).right()
}
