package com.jalberix.wialon.presentation.model

import com.jalberix.wialon.domain.entities.UnitEvent

data class GroupModel(val id: Long, val name: String, val iconUrl: String?, val unitIds: List<Long>?)

/** A tab of the root screen; [key] is a NavigationMenuItem key. */
data class NavigationMenuItemModel(val key: String)

data class ProfileFieldModel(val name: String?, val value: String?)

/** A parameter of the unit's last message; [time] in seconds. */
data class ParameterModel(val name: String, val value: String, val time: Long)

/**
 * A unit as the info screen shows it. Texts are ready to show; an empty text means "not known".
 * Field lists are name to value pairs, drivers name to phone.
 */
data class UnitModel(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    val uid: String = "",
    val phone: String = "",
    val phone2: String = "",
    val customFields: List<Pair<String, String>> = emptyList(),
    val profileFields: List<ProfileFieldModel> = emptyList(),
    val mileage: String = "",
    val engineHours: String = "",
    val gprsTraffic: String = "",
    val trailers: List<String> = emptyList(),
    val drivers: List<Pair<String, String>> = emptyList(),
    val altitude: String = "",
    val satellites: String = "",
    val sensors: List<UnitEvent> = emptyList(),
    val parameters: List<ParameterModel>? = null,
    val serverTimeInMs: Long? = null
)
