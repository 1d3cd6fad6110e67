/*
 * Wraps settings reads as use cases: whether the server may be changed, the saved settings, and
 * the notifications-tab flag. That flag is read from Features with no repository call, so its use
 * case needs no dependencies.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.data.Features
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.repository.SettingsRepository
import javax.inject.Inject

class CanChangeServer @Inject constructor(
    private val settingsDataRepository: SettingsRepository
) : UseCase<Boolean>() {
    override suspend fun run(): Either<Failure, Boolean> = settingsDataRepository.canChangeServer().right()
}

class LoadSettings @Inject constructor(
    private val settingsRepository: SettingsRepository
) : UseCase<Settings>() {
    override suspend fun run(): Either<Failure, Settings> = settingsRepository.loadSettings().right()
}

class NotificationsTabEnabled @Inject constructor() : UseCase<Boolean>() {
    override suspend fun run(): Either<Failure, Boolean> = Features.notificationsTabEnabledLocal.right()
}
