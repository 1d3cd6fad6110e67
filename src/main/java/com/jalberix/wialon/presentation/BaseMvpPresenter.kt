package com.jalberix.wialon.presentation

import android.util.Log
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber

/** Presenter base: event subscriptions that end with the presenter, a session-restored hook, screen tracking. */
abstract class BaseMvpPresenter<V : MvpView>(private val eventSubscriber: EventSubscriber) : MvpBasePresenter<V>() {
    // One subscription per event: subscribing again (e.g. on every attachView) replaces the old one.
    private val subscriptionIds = mutableMapOf<Event, String>()
    /**
     * Read when the event fires, so the latest action set is the one that runs.
     */
    private var sessionRestoredAction: (() -> Unit)? = null

    /** Runs [action] with the view as receiver and as its parameter, only while a view is attached. */
    @Suppress("DEPRECATION")
    fun ifViewAttached(action: V.(V) -> Unit) {
        view?.let { it.action(it) }
    }

    open fun trackScreen() {
        Log.i("Analytics", "screen ${javaClass.simpleName}")
    }

    /** [action] (the latest one set) runs each time the session is restored. */
    fun setOnSessionRestored(action: () -> Unit) {
        sessionRestoredAction = action
        subscribe(Event.SESSION_RESTORED) { sessionRestoredAction?.invoke() }
    }

    fun subscribe(event: Event, action: () -> Unit) {
        // Unsubscribes before subscribing, so at most one handler per event stays registered.
        subscriptionIds.remove(event)?.let { eventSubscriber.unsubscribe(it) }
        subscriptionIds[event] = eventSubscriber.subscribe(event, action)
    }

    override fun destroy() {
        // Every subscription is released and the action dropped, so no handler runs after destroy.
        super.destroy()
        subscriptionIds.values.forEach { eventSubscriber.unsubscribe(it) }
        subscriptionIds.clear()
        sessionRestoredAction = null
    }
}
