package com.jalberix.wialon.domain.entities

import com.jalberix.wialon.domain.entities.reports.Bindings
import java.util.TimeZone

/**
 * timeInMs comes from the server clock; interactors compare expiration dates against it rather
 * than against the device clock.
 */
data class ServerTime(val timeInMs: Long, val timeZone: TimeZone)

/**
 * paramName and paramValue go together; when both are null the event is posted without a
 * parameter.
 */
data class AnalyticsEvent(val name: String, val paramName: String? = null, val paramValue: String? = null)

/**
 * email is nullable; GetFeedbackInfo passes it on as userEmail.
 */
data class AppUser(val id: Long, val name: String, val email: String? = null)

/** Map and app preferences, changed in place and persisted by SettingsRepository.saveSettings. */
data class Settings(
    var isShowNotificationEventsInHistory: Boolean = true,
    var mapLayer: Int = 0,
    var useGoogleTraffic: Boolean = false,
    var isUseUnitIcon: Boolean = true,
    var isUseUnitName: Boolean = true,
    var isClustering: Boolean = false,
    var showZoomButton: Boolean = true,
    var clusteringAlreadyChangedAutomatically: Boolean = false,
    var ringtoneId: Int = 0,
    var isUseGeoFences: Boolean = false,
    var isUseGeoFencesInsteadLayer: Boolean = false,
    var blockScreenMode: Int = 0
)

/** A message from the server to the user. */
data class UserMessage(val id: Int, val title: String?, val text: String)

/**
 * type is nullable, so a template may have no known trigger.
 */
data class NotificationControlType(val type: String?)

/** What a new notification is made from: its units, trigger ([controlType]) and text. */
data class NotificationTemplate(
    val name: String,
    val resourceId: Long,
    val unitIds: List<Long>,
    val controlType: NotificationControlType?,
    val text: String = ""
)

/** The push registration of the user's mobile app on the server. */
data class PushRegistration(val appName: String, val appId: String, val device: String, val token: String)

enum class PushesState { NOT_REGISTERED, REGISTERED, OTHER_DEVICE, TOKEN_CHANGED }

/**
 * device is the manufacturer and model joined by a space, as GetFeedbackInfo builds it.
 */
data class FeedbackInfo(
    val userName: String,
    val userEmail: String?,
    val appVersion: String?,
    val osVersion: String?,
    val device: String,
    val serverUrl: String
)

/** A report template of a resource; [itemType] is the server's item type, e.g. "avl_unit". */
data class ReportTemplate(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val itemType: String?,
    val bindings: Bindings
)
