/*
 * Use cases over units and groups: list searches, server time, unit-info setup and reads for one
 * unit. The ones that need an id take it through params, which returns this, so a call reads as
 * getUnitWithState.params(id).execute { }. Because execute runs a clone, a later params call does
 * not alter a call already started. When params is skipped, ids stay 0.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

class SearchUnits @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<List<SimpleUnit>>() {
    override suspend fun run(): Either<Failure, List<SimpleUnit>> = itemRepository.searchUnits().right()
}

class SearchGroups @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<List<Group>>() {
    override suspend fun run(): Either<Failure, List<Group>> = itemRepository.searchGroups().right()
}

class GetServerTimeWithZone @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<ServerTime>() {
    override suspend fun run(): Either<Failure, ServerTime> = sessionRepository.getServerTimeWithZone().right()
}

/** Loads the unit's info and has the server track it. */
class UnitInfoInitialization @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<Unit>() {
    private var unitId = 0L
    /**
     * Passed through unchanged to initUnitInfo.
     */
    private var afterSessionRestore = false

    fun params(unitId: Long, afterSessionRestore: Boolean): UnitInfoInitialization {
        this.unitId = unitId
        this.afterSessionRestore = afterSessionRestore
        return this
    }

    override suspend fun run(): Either<Failure, Unit> =
        itemRepository.initUnitInfo(unitId, afterSessionRestore).right()
}

class GetUnitWithState @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<Pair<AppUnit, UnitState?>>() {
    private var unitId = 0L

    fun params(unitId: Long): GetUnitWithState {
        this.unitId = unitId
        return this
    }

    /**
     * On success the unit is always present, while its state may be null.
     */
    override suspend fun run(): Either<Failure, Pair<AppUnit, UnitState?>> =
        itemRepository.getUnitWithState(unitId).right()
}

class GetHardwareType @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<String>() {
    /**
     * A device-type id such as AppUnit.hardware, which the repository turns into a display name.
     */
    private var hardware = 0L

    fun params(hardware: Long): GetHardwareType {
        this.hardware = hardware
        return this
    }

    override suspend fun run(): Either<Failure, String> = itemRepository.getHardwareType(hardware).right()
}

class UpdateSensorsInfo @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<List<UnitEvent>>() {
    private var unitId = 0L

    fun params(unitId: Long): UpdateSensorsInfo {
        this.unitId = unitId
        return this
    }

    /**
     * Returns the refreshed sensors as UnitEvent values, each carrying the sensor id as its id.
     */
    override suspend fun run(): Either<Failure, List<UnitEvent>> = itemRepository.updateSensors(unitId).right()
}
