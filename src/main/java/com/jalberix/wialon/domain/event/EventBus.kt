/*
 * Keeps subscriptions in a map keyed by random ids. On notify it posts to the main looper, and
 * there it collects the ids for that event under the lock and runs their listeners one by one.
 */
package com.jalberix.wialon.domain.event

import android.os.Handler
import android.os.Looper
import java.util.UUID
import javax.inject.Inject

/** In-memory bus; [notify] from any thread, listeners run on the main thread if still subscribed then. */
class EventBus @Inject constructor() : EventObservable, EventSubscriber {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = LinkedHashMap<String, Pair<Event, () -> Unit>>()

    override fun subscribe(event: Event, listener: () -> Unit): String {
        val id = UUID.randomUUID().toString()
        synchronized(listeners) { listeners[id] = event to listener }
        return id
    }

    override fun unsubscribe(id: String) {
        synchronized(listeners) { listeners.remove(id) }
    }

    override fun notify(event: Event) {
        handler.post {
            // Ids are copied first and each listener is looked up again, so a listener may
            // unsubscribe itself or others during dispatch and removed ones are skipped; listeners
            // run outside the lock.
            val ids = synchronized(listeners) { listeners.filterValues { it.first == event }.keys.toList() }
            ids.forEach { id -> synchronized(listeners) { listeners[id] }?.second?.invoke() }
        }
    }
}
