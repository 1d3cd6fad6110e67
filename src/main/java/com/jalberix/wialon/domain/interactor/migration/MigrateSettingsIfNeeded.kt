package com.jalberix.wialon.domain.interactor.migration

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import javax.inject.Inject

/**
 * Records the install date on the first run and, when the app's version changed since the last
 * run, the update date and the new version code. True when the version changed.
 */
class MigrateSettingsIfNeeded @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Boolean>() {
    override suspend fun run(): Either<Failure, Boolean> = with(appSettingsRepository) {
        val now = System.currentTimeMillis()
        if (firstInstallDate == 0L) firstInstallDate = now
        val current = currentVersionCode
        if (current == null || current == lastVersionCode) return false.right()
        lastUpdateDate = now
        setLastVersionCode(current)
        true.right()
    }
}
