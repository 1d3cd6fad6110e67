package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.event.Event

/** The server's change events for the session's items. */
interface EventsRepository {

    /** Has the server track the session's monitored units and groups, so their changes come as events. */
    fun updateSessionItems()

    /** One poll of the server's events, applied to the local data; returns the app events they cause. */
    fun pollEvents(): Set<Event>
}
