package com.jalberix.wialon.data

/** Global feature flags, set at start by FeaturesInitializer. */
object Features {
    /**
     * Plain, unsynchronized vars. Each reads false until set, so code that runs before the
     * initializer sees every feature off.
     */
    var showGeoFencesEditorLocal = false
    var showDashboardLocal = false
    var showYandexMap = false
    var googleServicesAvailable = false
    var ownGoogleServicesAvailable = false
    var showReportsLocal = false
    var notificationsTabEnabledLocal = false
    var sensorsAvailableLocal = false
    var locatorAvailable = false

    /** Pushes need the notifications tab and a push service. */
    val isNotificationsAvailable: Boolean
        get() = notificationsTabEnabledLocal && (googleServicesAvailable || ownGoogleServicesAvailable)
}
