/*
 * Decides whether the local server's expiration should be reported and, if so, returns whether
 * that date has passed along with the date formatted in the server's time zone. All inputs come
 * from SessionRepository: the stored expiration date, the time of the last alert and the server
 * clock.
 */
package com.jalberix.wialon.domain.interactor.localexpiration

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.left
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Case used to retrieve whether local wialon has expired and the formatted date
 * of its expiration, if the last alert was shown more than a day ago
 */
class GetWialonLocalExpiredDate @Inject constructor(
        private val sessionRepository: SessionRepository
) : UseCase<Pair<Boolean, String>>() {
    override suspend fun run(): Either<Failure, Pair<Boolean, String>> {
        val localExpiration = sessionRepository.getDateOfLocalExpiration()
        val lastExpiredChecked = sessionRepository.getDateOfLastLocalExpirationAlert()
        val currentDate = sessionRepository.getServerTimeWithZone().timeInMs
        // Continues only if an expiration date is stored and more than 86,400,000 ms have passed
        // since the last alert. For example, an alert 23 hours ago ends in the failure branch.
        if (localExpiration != null && currentDate - lastExpiredChecked > TimeUnit.DAYS.toMillis(1)) {
            val timeZone = sessionRepository.getServerTimeWithZone().timeZone
            val format = SimpleDateFormat("d MMMM yyy")
            // The date is formatted in the server's zone rather than the device's, so the day
            // shown follows the server's calendar.
            format.timeZone = timeZone
            return Pair(localExpiration < currentDate, format.format(localExpiration).toString()).right()
        }
        // Both a missing expiration date and a too-recent alert end here.
        return Failure.UnknownFailure.left()
    }
}
