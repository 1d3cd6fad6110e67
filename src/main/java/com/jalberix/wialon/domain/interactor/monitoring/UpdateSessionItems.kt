/*
 * Wraps one call, EventsRepository.updateSessionItems, as a use case. The result is Right(Unit)
 * once the call returns; a repository exception is not turned into a Left here.
 */
package com.jalberix.wialon.domain.interactor.monitoring

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.EventsRepository
import javax.inject.Inject

/** Has the server track the session's monitored units and groups. */
class UpdateSessionItems @Inject constructor(
    private val eventsRepository: EventsRepository
) : UseCase<Unit>() {
    override suspend fun run(): Either<Failure, Unit> = eventsRepository.updateSessionItems().right()
}
