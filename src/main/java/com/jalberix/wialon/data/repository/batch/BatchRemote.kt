package com.jalberix.wialon.data.repository.batch

import com.google.gson.JsonArray
import com.jalberix.wialon.remote.item.ItemEventsResponse

/**
 * spec is the array from getUpdateDataFlagsSpec, plus any extra entries.
 */
interface BatchRemote {
    /** Changes the tracked items and polls their changes in one request. */
    fun updateDataFlagsAndPoll(spec: JsonArray): ItemEventsResponse
}
