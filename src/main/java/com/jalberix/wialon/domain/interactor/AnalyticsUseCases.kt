/*
 * Sends analytics: an event or a screen path that is set through params before execute, and a
 * one-time report of a rooted device whose sent flag is kept in app settings.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.repository.AnalyticsRepository
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import javax.inject.Inject

class AnalyticsPostEvent @Inject constructor(
    private val analyticsRepository: AnalyticsRepository
) : UseCase<Unit>() {
    private var event: AnalyticsEvent? = null

    fun params(event: AnalyticsEvent): AnalyticsPostEvent {
        this.event = event
        return this
    }

    /**
     * params must be called first; otherwise event is null and the !! throws, which execute turns
     * into UnknownFailure.
     */
    override suspend fun run(): Either<Failure, Unit> = analyticsRepository.postEvent(event!!).right()
}

class AnalyticsTrackScreen @Inject constructor(
    private val analyticsRepository: AnalyticsRepository
) : UseCase<Unit>() {
    /**
     * An unset path is sent as an empty string.
     */
    private var path = ""

    fun params(path: String): AnalyticsTrackScreen {
        this.path = path
        return this
    }

    override suspend fun run(): Either<Failure, Unit> = analyticsRepository.trackScreen(path).right()
}

/** Posts "device_rooted" once per install when the device is rooted; true when it was posted now. */
class IfDeviceRootedSendAnalyticsEvent @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository,
    private val analyticsRepository: AnalyticsRepository
) : UseCase<Boolean>() {
    override suspend fun run(): Either<Failure, Boolean> {
        if (!appSettingsRepository.isDeviceRooted || appSettingsRepository.isRootDeviceAnalyticsEventSent) {
            return false.right()
        }
        analyticsRepository.postEvent(AnalyticsEvent("device_rooted"))
        // The flag is set only after postEvent returns; if posting throws, it stays unset and a
        // later run tries again.
        appSettingsRepository.setIsRootDeviceAnalyticsEventSent()
        return true.right()
    }
}
