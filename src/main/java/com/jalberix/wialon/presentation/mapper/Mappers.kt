package com.jalberix.wialon.presentation.mapper

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.ReportTemplate
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.entities.reports.Bindings
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.jalberix.wialon.presentation.model.ParameterModel
import com.jalberix.wialon.presentation.model.ProfileFieldModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.reports.ItemType
import com.jalberix.wialon.presentation.reports.TemplateModel
import kotlin.math.roundToLong

// The server's item type names of report templates, by ItemType.
private val serverItemTypes = mapOf(
    ItemType.UNITS to "avl_unit",
    ItemType.GROUPS to "avl_unit_group",
    ItemType.GEOFENCES to "avl_geozone",
    ItemType.GEOFENCES_GROUPS to "avl_geozones_group"
)

/** A template of an unknown item type is taken as a unit template. */
fun ReportTemplate.toPresentation() = TemplateModel(
    id = id,
    itemType = serverItemTypes.entries.firstOrNull { it.value == itemType }?.key ?: ItemType.UNITS,
    name = name,
    resourceId = resourceId,
    unitBindings = bindings.unitBindings,
    groupsBindings = bindings.groupBindings,
    unitsByGroupBindings = bindings.unitsByGroupBindings,
    geoFencesBinding = bindings.geoFencesBinding,
    geoFencesGroupBinding = bindings.geoFencesGroupBinding
)

fun List<ReportTemplate>.toPresentation(): List<TemplateModel> = map { it.toPresentation() }

fun TemplateModel.toDomain() = ReportTemplate(
    id = id,
    resourceId = resourceId,
    name = name,
    itemType = serverItemTypes[itemType],
    bindings = Bindings(unitBindings, groupsBindings, unitsByGroupBindings, geoFencesBinding, geoFencesGroupBinding)
)

/** Visible tabs only. */
@JvmName("menuToPresentation")
fun List<NavigationMenuItem>.toPresentation(): List<NavigationMenuItemModel> =
    filter { it.isVisible }.map { NavigationMenuItemModel(it.key) }

/** A unit with its last state as texts for the info screen; unknown values become "". */
fun AppUnit.toPresentation(state: UnitState?) = UnitModel(
    id = id,
    name = name,
    iconUrl = iconUrl,
    uid = uid.orEmpty(),
    phone = phone.orEmpty(),
    phone2 = phone2.orEmpty(),
    customFields = customFields + adminFields,
    profileFields = profileFields.map { ProfileFieldModel(it.name, it.value) },
    mileage = mileage?.let { "${it.roundToLong()} km" }.orEmpty(),
    engineHours = engineHours?.let { "${it.roundToLong()} h" }.orEmpty(),
    gprsTraffic = gprsTraffic?.let { "$it KB" }.orEmpty(),
    trailers = trailers,
    drivers = drivers,
    altitude = state?.position?.altitude?.let { "${it.roundToLong()} m" }.orEmpty(),
    satellites = state?.position?.satellites?.toString().orEmpty(),
    sensors = state?.sensors.orEmpty(),
    parameters = state?.params?.map { ParameterModel(it.name, it.value, it.time) },
    serverTimeInMs = state?.serverTimeInMs
)
