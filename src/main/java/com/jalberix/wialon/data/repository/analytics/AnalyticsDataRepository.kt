/*
 * Implements analytics by writing each event and screen as an info line to the Android log.
 */
package com.jalberix.wialon.data.repository.analytics

import android.util.Log
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.repository.AnalyticsRepository

/** Analytics events and screens go to the log, tag "Analytics". */
class AnalyticsDataRepository : AnalyticsRepository {

    override fun postEvent(event: AnalyticsEvent) {
        // The parameter is added only when paramName is set. For example, event open with
        // paramName tab and value map logs "event open tab=map".
        Log.i(TAG, "event ${event.name}" + (event.paramName?.let { " $it=${event.paramValue}" } ?: ""))
    }

    override fun trackScreen(path: String) {
        Log.i(TAG, "screen $path")
    }

    private companion object {
        const val TAG = "Analytics"
    }
}
