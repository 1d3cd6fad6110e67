/*
 * Polls the server once and forwards every returned event to the bus, where listeners run on the
 * main thread; the caller also gets the same set.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.EventsRepository
import javax.inject.Inject

/** One poll of the server's events; each resulting app event is also posted on the bus. */
class ListenEvents @Inject constructor(
    private val eventsRepository: EventsRepository,
    private val eventObservable: EventObservable
) : UseCase<Set<Event>>() {
    override suspend fun run(): Either<Failure, Set<Event>> {
        val events = eventsRepository.pollEvents()
        // Each event is posted before the result returns, and because the result is a set, a
        // single poll posts each event at most once.
        events.forEach { eventObservable.notify(it) }
        return events.right()
    }
}
