/*
 * Reads and writes the app-local flags and timestamps behind the first-start, rate, survey and
 * what's-new prompts. The Check use cases compare the device clock against stored dates using the
 * constants below. The Set ones store the current time or a chosen flag, and the later-count ones
 * bump a counter for each user. All dates are epoch milliseconds from System.currentTimeMillis,
 * not server time.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * After a "later" answer, both the rate and the survey prompts stay hidden for this long.
 */
private val LATER_PERIOD = TimeUnit.DAYS.toMillis(7)
private val RATE_AFTER_INSTALL = TimeUnit.DAYS.toMillis(7)
/**
 * The survey waits twice as long after install as the rate dialog.
 */
private val SURVEY_AFTER_INSTALL = TimeUnit.DAYS.toMillis(14)

class IsFirstStart @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Boolean>() {
    override suspend fun run(): Either<Failure, Boolean> = appSettingsRepository.isFirstStart.right()
}

class SetIsFirstStart @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {
    /**
     * Defaults to false, so execute without params stores false.
     */
    private var isFirstStart = false

    fun params(isFirstStart: Boolean): SetIsFirstStart {
        this.isFirstStart = isFirstStart
        return this
    }

    override suspend fun run(): Either<Failure, Unit> = appSettingsRepository.setIsFirstStart(isFirstStart).right()
}

/** True when the rate dialog may show: not turned off, installed over a week ago, not postponed for a week. */
class CheckRateMeDialog @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Boolean>() {
    override suspend fun run(): Either<Failure, Boolean> = with(appSettingsRepository) {
        // Uses the device clock; a clock set back makes the differences smaller or negative, which
        // keeps the dialog hidden.
        val now = System.currentTimeMillis()
        (!getNeverShowRateDialog() && !isDontShowRateDialog
                && now - firstInstallDate > RATE_AFTER_INSTALL
                && now - rateLaterDate > LATER_PERIOD).right()
    }
}

/** True when the survey dialog may show: not turned off, installed over two weeks ago, not postponed for a week. */
class CheckSurveyDialog @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Boolean>() {
    override suspend fun run(): Either<Failure, Boolean> = with(appSettingsRepository) {
        val now = System.currentTimeMillis()
        (!getNeverShowSurveyDialog()
                && now - firstInstallDate > SURVEY_AFTER_INSTALL
                && now - surveyLaterDate > LATER_PERIOD).right()
    }
}

/** True once after an update (the version code to skip is the last one seen); a fresh install only records it. */
class CheckWhatsNew @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Boolean>() {
    override suspend fun run(): Either<Failure, Boolean> {
        // Without a current version code it returns false and records nothing.
        val current = appSettingsRepository.currentVersionCode?.toInt() ?: return false.right()
        val seen = appSettingsRepository.versionCodeToSkip
        if (seen == current) return false.right()
        appSettingsRepository.setVersionCodeToSkip(current)
        // With seen 41 and current 42, it stores 42 and returns true. Later runs return false
        // while current stays 42.
        return (seen != null).right()
    }
}

/** The user's count of "later" answers to the rate dialog, this one included. */
class GetLaterCount @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository,
    private val sessionRepository: SessionRepository
) : UseCase<Int>() {
    /**
     * Each call changes the stored count, so calling it only to read would count an extra answer.
     */
    override suspend fun run(): Either<Failure, Int> =
        appSettingsRepository.getIncrementedLaterCount(sessionRepository.getUserId()).right()
}

class GetSurveyLaterCount @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository,
    private val sessionRepository: SessionRepository
) : UseCase<Int>() {
    override suspend fun run(): Either<Failure, Int> =
        appSettingsRepository.getIncrementedSurveyLaterCount(sessionRepository.getUserId()).right()
}

class SetRateLaterDate @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {
    /**
     * Stores now, which starts the LATER_PERIOD window checked by CheckRateMeDialog.
     */
    override suspend fun run(): Either<Failure, Unit> {
        appSettingsRepository.rateLaterDate = System.currentTimeMillis()
        return Unit.right()
    }
}

class SetSurveyLaterDate @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {
    override suspend fun run(): Either<Failure, Unit> {
        // Stores now, which starts the LATER_PERIOD window checked by CheckSurveyDialog.
        appSettingsRepository.surveyLaterDate = System.currentTimeMillis()
        return Unit.right()
    }
}

class SetNeverShowRateDialog @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {
    /**
     * Also true without params, so a bare execute turns the dialog off.
     */
    private var neverShow = true

    /**
     * false clears only this flag; CheckRateMeDialog still checks isDontShowRateDialog separately.
     */
    fun params(neverShow: Boolean = true): SetNeverShowRateDialog {
        this.neverShow = neverShow
        return this
    }

    override suspend fun run(): Either<Failure, Unit> = appSettingsRepository.setNeverShowRateDialog(neverShow).right()
}

class SetNeverShowSurveyDialog @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {
    private var neverShow = true

    fun params(neverShow: Boolean = true): SetNeverShowSurveyDialog {
        this.neverShow = neverShow
        return this
    }

    override suspend fun run(): Either<Failure, Unit> = appSettingsRepository.setNeverShowSurveyDialog(neverShow).right()
}
