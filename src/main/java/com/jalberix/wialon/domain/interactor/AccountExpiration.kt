/*
 * Decides whether an account-expiry warning is due and records when it was shown, both using the
 * server clock. The check reads the last-alert time from the expiration repository, while the
 * setter writes the time through the app settings repository.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.core.left
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import com.jalberix.wialon.domain.repository.ExpirationInfoRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.ceil

/** Days left when an alert is due (expiry within a week, last alert over a day ago); else Left. */
class CheckAccountExpiration @Inject constructor(
    private val expirationInfoRepository: ExpirationInfoRepository,
    private val sessionRepository: SessionRepository
) : UseCase<Int>() {
    override suspend fun run(): Either<Failure, Int> {
        // An unknown expiration gives Left, the same result as "no alert due".
        val expiration = expirationInfoRepository.getAccountExpirationTime() ?: return Failure.UnknownFailure.left()
        val now = sessionRepository.getServerTimeWithZone().timeInMs
        val day = TimeUnit.DAYS.toMillis(1)
        // Partial days round up: 1.5 days left gives 2 and 0.2 gives 1. An expiry already past
        // gives 0 or less, e.g. -2.3 gives -2, which the return clamps to 0.
        val daysLeft = ceil((expiration - now) / day.toDouble()).toInt()
        // 8 days left never alerts; 3 days left alerts only when the last alert is more than one
        // day old.
        if (daysLeft > ALERT_DAYS || now - expirationInfoRepository.getDateOfLastAccountExpirationAlert() <= day) {
            return Failure.UnknownFailure.left()
        }
        return maxOf(daysLeft, 0).right()
    }

    companion object {
        const val ALERT_DAYS = 7
    }
}

class SetDateOfAccountExpirationAlertShown @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository,
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {
    override suspend fun run(): Either<Failure, Unit> = appSettingsRepository
        .setDateOfLastAccountExpirationAlert(sessionRepository.getServerTimeWithZone().timeInMs).right()
}
