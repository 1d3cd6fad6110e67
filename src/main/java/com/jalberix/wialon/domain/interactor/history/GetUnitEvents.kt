/*
 * Fetches a unit's history events for a time range set through params; the unit and both bounds go
 * to the repository unchanged.
 */
package com.jalberix.wialon.domain.interactor.history

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.repository.HistoryRepository
import javax.inject.Inject

/** A unit's events between two times (ms), e.g. one day. */
class GetUnitEvents @Inject constructor(
    private val historyRepository: HistoryRepository
) : UseCase<List<UnitEvent>>() {
    private var unitId = 0L
    private var from = 0L
    private var to = 0L

    /**
     * Without this call all three stay 0, so the request is for unit 0 and the range 0 to 0.
     */
    fun params(unitId: Long, from: Long, to: Long): GetUnitEvents {
        this.unitId = unitId
        this.from = from
        this.to = to
        return this
    }

    override suspend fun run(): Either<Failure, List<UnitEvent>> =
        historyRepository.getUnitEvents(unitId, from, to).right()
}
