/*
 * Keeps install and update bookkeeping in the app settings. run returns Right(true) only when a
 * known current version code differs from the last recorded one.
 */
package com.jalberix.wialon.domain.interactor.migration

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import javax.inject.Inject

/** Records the install date once and the update date and version when the version changed (then true). */
class MigrateSettingsIfNeeded @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Boolean>() {
    override suspend fun run(): Either<Failure, Boolean> = with(appSettingsRepository) {
        val now = System.currentTimeMillis()
        // 0 means no install date yet, so this is set only once.
        if (firstInstallDate == 0L) firstInstallDate = now
        val current = currentVersionCode
        // A null version code leaves the update fields alone. For example, current 31 and last 31
        // returns false, while current 32 and last 31 records now as the update date and stores
        // 32.
        if (current == null || current == lastVersionCode) return false.right()
        lastUpdateDate = now
        setLastVersionCode(current)
        true.right()
    }
}
