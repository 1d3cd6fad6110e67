/*
 * Implements the app settings interface mostly by forwarding to the preference-backed properties
 * of AppSettingsLocal. Some are delegated read-write properties; others are getter and setter
 * pairs. A few values come from the build config, the OS or the file system instead of storage.
 * Every write ends in the store's put.
 */
package com.jalberix.wialon.data.repository.application

import android.os.Build
import com.jalberix.wialon.BuildConfig
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import java.io.File
import java.util.UUID

class AppSettingsDataRepository(private val local: AppSettingsLocal) : AppSettingsRepository {
    /**
     * Delegating to local::firstInstallDate sends both get and set straight to the stored
     * property. No copy is kept in this class.
     */
    override var firstInstallDate by local::firstInstallDate
    override val isFirstStart get() = local.isFirstStart
    /**
     * This is always the running build's code. In contrast, lastVersionCode stays null until
     * setLastVersionCode is first called.
     */
    override val currentVersionCode: Long? get() = BuildConfig.VERSION_CODE.toLong()
    override val lastVersionCode get() = local.lastVersionCode
    override val versionName: String? get() = BuildConfig.VERSION_NAME
    override val isRootDeviceAnalyticsEventSent get() = local.rootEventSent
    override val isFontScaleEventSent get() = local.fontScaleEventSent

    /** An su binary in one of the usual places. */
    override val isDeviceRooted: Boolean
        get() = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk").any { File(it).exists() }

    override var rateLaterDate by local::rateLaterDate
    override var surveyLaterDate by local::surveyLaterDate
    override var lastUpdateDate by local::lastUpdateDate
    override val versionCodeToSkip get() = local.versionCodeToSkip
    override var mostUsedNavigationApps by local::navigationApps
    override var blockScreenMode by local::blockScreenMode
    override var fcmToken by local::fcmToken
    /**
     * The check is a substring match, so any flavor whose name contains whiteLabel counts.
     */
    override val isAppWhiteLabeled: Boolean get() = BuildConfig.FLAVOR.contains("whiteLabel")

    override fun setIsFirstStart(isFirstStart: Boolean) {
        local.isFirstStart = isFirstStart
    }

    override fun setLastVersionCode(versionCode: Long) {
        local.lastVersionCode = versionCode
    }

    override fun setVersionCodeToSkip(versionCode: Int) {
        local.versionCodeToSkip = versionCode
    }

    /**
     * The flag only ever becomes true here; nothing in this class clears it.
     */
    override fun setIsRootDeviceAnalyticsEventSent() {
        local.rootEventSent = true
    }

    override fun setIsFontScaleEventSent(isFontScaleEventSent: Boolean) {
        local.fontScaleEventSent = isFontScaleEventSent
    }

    /**
     * Counts are kept per user under keys such as laterCount_42. Each user's count therefore
     * starts from 1 on their own first call.
     */
    override fun getIncrementedLaterCount(userId: Long) = local.increment("laterCount", userId)

    override fun getIncrementedSurveyLaterCount(userId: Long) = local.increment("surveyLaterCount", userId)

    override fun getNeverShowRateDialog() = local.neverShowRate

    override fun getNeverShowSurveyDialog() = local.neverShowSurvey

    override fun setNeverShowRateDialog(neverShow: Boolean) {
        local.neverShowRate = neverShow
    }

    override fun setNeverShowSurveyDialog(neverShow: Boolean) {
        local.neverShowSurvey = neverShow
    }

    override fun setDateOfLastAccountExpirationAlert(date: Long) {
        local.dateOfLastAccountExpirationAlert = date
    }

    override val isDontShowRateDialog get() = local.dontShowRate

    override fun setDontShowRateDialog(shown: Boolean) {
        local.dontShowRate = shown
    }

    /** Made once per install. */
    override val userUniqueId: String?
        get() = local.userUniqueId ?: UUID.randomUUID().toString().also { local.userUniqueId = it }

    /**
     * This is the release string of the running Android version.
     */
    override val osVersion: String? get() = Build.VERSION.RELEASE
}
