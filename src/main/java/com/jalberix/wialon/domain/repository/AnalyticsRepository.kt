/*
 * Declares the analytics sink: posting events and recording which screen was shown.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.AnalyticsEvent

interface AnalyticsRepository {

    fun postEvent(event: AnalyticsEvent)

    fun trackScreen(path: String)
}
