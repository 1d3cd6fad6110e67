/*
 * Runs in one of two modes chosen by params. By default it asks the expiration repository to
 * reload the local expiration. With markAlertShown, it stores the current server time as the last
 * local alert and returns the session's stored expiration date.
 */
package com.jalberix.wialon.domain.interactor.localexpiration

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.ExpirationInfoRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

/** Reloads the licence expiration into the session; with markAlertShown, records the alert as shown now instead. */
class GetLocalExpirationInfo @Inject constructor(
    private val expirationInfoRepository: ExpirationInfoRepository,
    private val sessionRepository: SessionRepository
) : UseCase<Long?>() {
    private var markAlertShown = false

    /**
     * The default false means a bare params() switches an instance back to reloading.
     */
    fun params(markAlertShown: Boolean = false): GetLocalExpirationInfo {
        this.markAlertShown = markAlertShown
        return this
    }

    override suspend fun run(): Either<Failure, Long?> {
        if (markAlertShown) {
            // The alert time is taken from the server clock, not the device clock.
            sessionRepository.setDateOfLastLocalExpirationAlert(sessionRepository.getServerTimeWithZone().timeInMs)
            return sessionRepository.getDateOfLocalExpiration().right()
        }
        return expirationInfoRepository.loadLocalExpirationInfo().right()
    }
}
