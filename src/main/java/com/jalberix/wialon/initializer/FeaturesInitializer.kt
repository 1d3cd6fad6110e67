/*
 * Sets nine Features flags to true on initialization, turning on the geofence editor, dashboard,
 * reports, notifications tab, sensors, locator, map and both services-availability switches.
 */
package com.jalberix.wialon.initializer

import com.jalberix.wialon.data.Features

import javax.inject.Inject

class FeaturesInitializer @Inject constructor() : Initializer {
    override fun initialize() {
        Features.showGeoFencesEditorLocal = true
        Features.showDashboardLocal = true
        Features.showYandexMap = true
        Features.googleServicesAvailable = true
        Features.ownGoogleServicesAvailable = true
        Features.showReportsLocal = true
        Features.notificationsTabEnabledLocal = true
        Features.sensorsAvailableLocal = true
        Features.locatorAvailable = true
    }
}
