/*
 * Creates a notification from a template through NotificationRepository, then logs a
 * "notification_create" analytics event that carries the template's control type. Callers set the
 * template with params before the use case runs, and the instance holds it in a field between the
 * two calls.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.NotificationTemplate
import com.jalberix.wialon.domain.repository.AnalyticsRepository
import com.jalberix.wialon.domain.repository.NotificationRepository
import javax.inject.Inject

class CreateNotification @Inject constructor(
        private val repository: NotificationRepository,
        private val analyticsRepository: AnalyticsRepository
) : UseCase<Boolean>() {
    private var notificationTemplate: NotificationTemplate? = null

    /**
     * Returns this so the call can be chained. Calling it again replaces the template used by the
     * next run.
     */
    fun params(notificationTemplate: NotificationTemplate) : CreateNotification {
        this.notificationTemplate = notificationTemplate
        return this
    }

    override suspend fun run(): Either<Failure, Boolean>  {
        // Throws NullPointerException if params was never called. The analytics event is posted
        // only after createNotification returns.
        repository.createNotification(notificationTemplate!!)
        analyticsRepository.postEvent(
                AnalyticsEvent("notification_create", "notification_type", notificationTemplate!!.controlType?.type)
        )
        return true.right()
    }
}
