package com.jalberix.wialon.remote.item

import com.jalberix.wialon.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.wialon.domain.entities.reports.Bindings
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.UnitState
import com.jalberix.wialon.remote.model.reports.ReportBindingModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel

/** Changes of tracked items since the previous poll; time is the server time of this poll. */
class ItemEventsResponse(val time: Long = 0, val events: List<ItemEvent> = emptyList())

/**
 * The item is null when an event carries none; withIcons skips such events.
 */
class ItemEvent(val item: Item? = null)

/** A node of the server's type library (profile field types). */
class ProfileType(
    var key: String = "",
    var name: String = "",
    var comment: String = "",
    var items: List<ProfileType> = emptyList()
)

/**
 * Keyed by unit id.
 */
class UnitsStateResponse(val units: Map<Long, UnitState>)

/**
 * Arguments are positional and must follow the order of the Bindings constructor.
 */
fun ReportBindingModel.toData() =
    Bindings(unitBindings, groupBindings, unitsByGroupBinding, geoFencesBinding, geoFencesGroupBinding)

/**
 * Only the already parsed bindings are passed on; params is not carried into the data.
 */
fun ReportTemplateDetailsModel.toData(bindings: Bindings) =
    ReportTemplateDetailsData(id, resourceId, name, itemType, bindings)
