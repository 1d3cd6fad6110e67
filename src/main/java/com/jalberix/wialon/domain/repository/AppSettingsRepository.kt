/*
 * Declares the app-wide persisted settings used by the domain layer. These cover install and
 * version tracking, flags for one-time analytics events, postponement dates and never-show flags
 * for the rate and survey dialogs, the screen block mode, the FCM token and device facts. Some
 * values are writable properties, while others are read-only and have separate setter methods.
 */
package com.jalberix.wialon.domain.repository

interface AppSettingsRepository {

    /**
     * First install date
     */
    var firstInstallDate: Long

    val isFirstStart: Boolean

    val currentVersionCode: Long?

    val lastVersionCode: Long?

    val versionName: String?

    val isRootDeviceAnalyticsEventSent: Boolean

    val isFontScaleEventSent: Boolean

    val isDeviceRooted: Boolean

    var rateLaterDate: Long

    var surveyLaterDate: Long

    var lastUpdateDate: Long

    val versionCodeToSkip: Int?

    var mostUsedNavigationApps: Map<String, Int>

    var blockScreenMode: Int

    var fcmToken: String?

    val isAppWhiteLabeled: Boolean

    fun setIsFirstStart(isFirstStart: Boolean)

    fun setLastVersionCode(versionCode: Long)

    fun setVersionCodeToSkip(versionCode: Int)

    fun setIsRootDeviceAnalyticsEventSent()

    fun setIsFontScaleEventSent(isFontScaleEventSent: Boolean)

    /**
     * Takes a user id, unlike the other members here, which take no user.
     */
    fun getIncrementedLaterCount(userId: Long) : Int

    fun getIncrementedSurveyLaterCount(userId: Long) : Int

    /**
     * Forms a read and write pair with setNeverShowRateDialog. isDontShowRateDialog and
     * setDontShowRateDialog below are a separate pair.
     */
    fun getNeverShowRateDialog() : Boolean

    fun getNeverShowSurveyDialog() : Boolean

    fun setNeverShowRateDialog(neverShow: Boolean)

    fun setNeverShowSurveyDialog(neverShow: Boolean)

    fun setDateOfLastAccountExpirationAlert(date: Long)

    val isDontShowRateDialog: Boolean

    fun setDontShowRateDialog(shown: Boolean)

    val userUniqueId: String?

    val osVersion: String?
}
