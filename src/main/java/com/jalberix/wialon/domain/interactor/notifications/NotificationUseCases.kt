/*
 * Use cases for push notifications, their stored messages and the device's push registration.
 * UpdateFcmToken writes the token into app settings. The PushesUseCase subclasses build a
 * PushRegistration from that token plus the app name, id and device given to params. CheckPushes
 * compares the server's registration with those values to pick a PushesState, and RegisterPushes
 * or UpdatePushes then send this device's registration. Each use case that takes params keeps its
 * arguments in fields until run, so params must come first.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.core.left
import com.jalberix.wialon.domain.entities.PushRegistration
import com.jalberix.wialon.domain.entities.PushesState
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import com.jalberix.wialon.domain.repository.NotificationRepository
import com.jalberix.wialon.domain.repository.SettingsRepository
import javax.inject.Inject

/**
 * Returns the server URL from the settings repository as the account's base URL, wrapped in a
 * Right when the call returns.
 */
class GetAccountBaseUrl @Inject constructor(
    private val settingsDataRepository: SettingsRepository
) : UseCase<String>() {
    override suspend fun run(): Either<Failure, String> = settingsDataRepository.getServerUrl().right()
}

/** Stores a received push message. */
class UpdateFcmMessage @Inject constructor(
    private val repository: NotificationRepository
) : UseCase<Unit>() {
    /**
     * This map is replaced by each params call; run saves whatever map was set last.
     */
    private var data: Map<String, String> = emptyMap()

    fun params(data: Map<String, String>): UpdateFcmMessage {
        this.data = data
        return this
    }

    override suspend fun run(): Either<Failure, Unit> = repository.saveFcmMessage(data).right()
}

/** Stores the device's new push token; CheckPushes then finds the registration out of date. */
class UpdateFcmToken @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {
    private var token = ""

    fun params(token: String): UpdateFcmToken {
        this.token = token
        return this
    }

    /**
     * Only assigns the token to the app settings and returns Right(Unit); nothing else is called
     * here.
     */
    override suspend fun run(): Either<Failure, Unit> {
        appSettingsRepository.fcmToken = token
        return Unit.right()
    }
}

/**
 * Returns the notification repository's count of unread notifications, wrapped in a Right.
 */
class GetUnreadNotifications @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<Int>() {
    override suspend fun run(): Either<Failure, Int> = notificationRepository.getUnreadNotificationsCount().right()
}

/** Base of the push use cases: all take this app's name, id and device. */
abstract class PushesUseCase<T>(
    protected val notificationRepository: NotificationRepository,
    protected val appSettingsRepository: AppSettingsRepository
) : UseCase<T>() {
    /**
     * These are set by params and read by run and registration(). They keep their values until
     * params is called again.
     */
    protected var appName = ""
    protected var appId = ""
    protected var device = ""

    /**
     * Returns the base type, so a caller that needs the subclass type has to keep its own
     * reference.
     */
    fun params(currentAppName: String, currentAppId: String, currentDevice: String): PushesUseCase<T> {
        appName = currentAppName
        appId = currentAppId
        device = currentDevice
        return this
    }

    /**
     * Null when no push token has been stored yet; otherwise a registration of the current params
     * and that token.
     */
    protected fun registration() = appSettingsRepository.fcmToken?.let { PushRegistration(appName, appId, device, it) }
}

/** Compares the server's push registration with this app, device and token. */
class CheckPushes @Inject constructor(
    notificationRepository: NotificationRepository,
    appSettingsRepository: AppSettingsRepository
) : PushesUseCase<PushesState>(notificationRepository, appSettingsRepository) {
    override suspend fun run(): Either<Failure, PushesState> {
        // If the server has no registration, the result is NOT_REGISTERED, without comparing
        // anything about this app.
        val server = notificationRepository.getPushRegistration() ?: return PushesState.NOT_REGISTERED.right()
        return when {
            // Order matters here: a different app name, id or device wins over a token mismatch.
            // With the same app and device but a differing stored token (including a null one) the
            // result is TOKEN_CHANGED. A different device gives OTHER_DEVICE even when the tokens
            // match.
            server.appName != appName || server.appId != appId || server.device != device -> PushesState.OTHER_DEVICE
            server.token != appSettingsRepository.fcmToken -> PushesState.TOKEN_CHANGED
            else -> PushesState.REGISTERED
        }.right()
    }
}

/** Registers this app for pushes; Left when there is no push token yet. */
class RegisterPushes @Inject constructor(
    notificationRepository: NotificationRepository,
    appSettingsRepository: AppSettingsRepository
) : PushesUseCase<Unit>(notificationRepository, appSettingsRepository) {
    override suspend fun run(): Either<Failure, Unit> {
        // Without a stored token there is nothing to register, so run returns UnknownFailure and
        // the repository is not called.
        val registration = registration() ?: return Failure.UnknownFailure.left()
        return notificationRepository.registerPushes(registration).right()
    }
}

/** Replaces the server's registration with this app's; Left when there is no push token yet. */
class UpdatePushes @Inject constructor(
    notificationRepository: NotificationRepository,
    appSettingsRepository: AppSettingsRepository
) : PushesUseCase<Unit>(notificationRepository, appSettingsRepository) {
    override suspend fun run(): Either<Failure, Unit> {
        // Same token check as RegisterPushes; only the repository call differs.
        val registration = registration() ?: return Failure.UnknownFailure.left()
        return notificationRepository.updatePushes(registration).right()
    }
}
