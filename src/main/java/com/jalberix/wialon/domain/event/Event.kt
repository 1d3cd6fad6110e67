package com.jalberix.wialon.domain.event

/** App-wide events carried by [EventBus]. */
enum class Event {
    /** Units' data changed on the server (states, sensors, counters, profile). */
    UNIT_UPDATE,
    /** A report was opened or failed; waiting screens may go on. */
    REPORT_SHOWN,
    /** Report templates of a resource changed. */
    REPORT_TEMPLATES_UPDATE,
    /** Notifications arrived or were read; unread counts need a reload. */
    NOTIFICATIONS_UPDATE,
    /** The account expiration date changed. */
    ACCOUNT_EXPIRATION_UPDATE,
    /** A lost session was logged in again; screens re-run their loading. */
    SESSION_RESTORED
}

/**
 * Posting side of the bus; EventBus delivers each event later on the main thread.
 */
interface EventObservable {
    fun notify(event: Event)
}

interface EventSubscriber {
    /** Returns the id to pass to [unsubscribe]. */
    fun subscribe(event: Event, listener: () -> Unit): String

    /**
     * Unsubscribing an id that is unknown or already removed does nothing.
     */
    fun unsubscribe(id: String)
}
