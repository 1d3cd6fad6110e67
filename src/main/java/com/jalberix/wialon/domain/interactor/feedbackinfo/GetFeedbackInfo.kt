/*
 * Builds one FeedbackInfo from the session's user, the app version and OS version in app settings,
 * the platform Build values and the configured server address.
 */
package com.jalberix.wialon.domain.interactor.feedbackinfo

import android.os.Build
import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.FeedbackInfo
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.domain.repository.SettingsRepository
import javax.inject.Inject

/** What a feedback message tells about the user, the app and the device. */
class GetFeedbackInfo @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val appSettingsRepository: AppSettingsRepository,
    private val settingsRepository: SettingsRepository
) : UseCase<FeedbackInfo>() {
    override suspend fun run(): Either<Failure, FeedbackInfo> {
        // Any exception from these repository reads comes back through execute as a Left; for
        // example, an IOException gives NetworkFailure.
        val user = sessionRepository.getUser()
        return FeedbackInfo(
            userName = user.name,
            userEmail = user.email,
            appVersion = appSettingsRepository.versionName,
            osVersion = appSettingsRepository.osVersion,
            device = "${Build.MANUFACTURER} ${Build.MODEL}",
            serverUrl = settingsRepository.getServerUrl()
        ).right()
    }
}
