package com.jalberix.wialon.presentation.main.units.info

import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.presentation.model.ProfileFieldModel

/** Profile rows: type and class first, then the sized fields, then the rest by name in natural order. */
object ProfileFieldsComparator : Comparator<ProfileFieldModel> {
    private val order = listOf(
        "vehicle_type", "vehicle_class", "height", "width", "depth",
        "gross_vehicle_weight", "carrying_capacity", "engine_power", "engine_displacement"
    )
    private val names = NaturalOrderComparator()

    override fun compare(o1: ProfileFieldModel, o2: ProfileFieldModel): Int {
        // Unlisted names rank 9 (order.size), after every listed one; e.g. height (2) sorts before
        // width (3).
        val r1 = order.indexOf(o1.name).let { if (it < 0) order.size else it }
        val r2 = order.indexOf(o2.name).let { if (it < 0) order.size else it }
        // Same rank: by name in natural order, a null name as empty.
        return if (r1 != r2) r1 - r2 else names.compare(o1.name.orEmpty(), o2.name.orEmpty())
    }
}
