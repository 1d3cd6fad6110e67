/*
 * Maps unit history events and notification trigger kinds to Android drawable and string resource
 * ids, and renders the chosen drawables as marker bitmaps. createEventMarkerBitmap is the entry
 * point for map markers: it routes registered events to createRegisteredEventMarkerBitmap, which
 * picks a pin from the event's trigger string, and maps every other event through EventType. The
 * extension functions supply list icons and labels: EventType has separate normal and active
 * icons, while TriggerType picks a filled or outlined icon by a flag and also has a label string.
 * No function keeps state, so they can be called in any order.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.content.Context
import android.graphics.Bitmap
import com.jalberix.wialon.R
import com.jalberix.wialon.data.model.TriggerType
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.map.base.entities.EventType
import com.jalberix.wialon.presentation.support.vectorDrawableToBitmap

/**
 * Registered events are checked first, on the raw integer type, so they get a trigger-specific pin
 * and never reach the EventType mapping below. For example, an event whose type equals
 * REGISTERED_EVENT's value and whose trigger string equals the driver trigger's value yields
 * ic_pin_driver.
 */
fun createEventMarkerBitmap(context: Context, e: UnitEvent): Bitmap {
    if (e.type == EventType.REGISTERED_EVENT.value) { //register event
        return createRegisteredEventMarkerBitmap(context, e.triggerType)
    }

    // Every other type is converted with EventType.fromInt. TRIP, TOTAL and IGNITION share the
    // trip-start marker, and any type not listed falls to resource id 0, which is passed unchanged
    // to vectorDrawableToBitmap.
    val eventType = EventType.fromInt(e.type)
    val resId = when (eventType) {
        EventType.PARKING -> R.drawable.marker_parking
        EventType.FUELING -> R.drawable.marker_fueling
        EventType.THEFT -> R.drawable.marker_theft
        EventType.SPEEDING -> R.drawable.ic_speed_max
        EventType.TRIP -> R.drawable.marker_trip_start
        EventType.TOTAL -> R.drawable.marker_trip_start
        EventType.IGNITION -> R.drawable.marker_trip_start
        EventType.NOTIFICATION -> R.drawable.marker_notification
        else -> 0
    }

    return vectorDrawableToBitmap(context, resId)
}

/**
 * The trigger arrives as a nullable string and is compared against each TriggerType's value from
 * top to bottom, and the first match wins. A null or unrecognised string matches no branch and
 * gets the general notification pin, so an unknown trigger still produces a marker.
 */
fun createRegisteredEventMarkerBitmap(context: Context, triggerType: String?): Bitmap {
    val resId = when {
        triggerType == TriggerType.AVL_TRIGGER_DRIVER.value -> R.drawable.ic_pin_driver
        triggerType == TriggerType.AVL_TRIGGER_TRAILER.value -> R.drawable.ic_pin_trailer
        triggerType == TriggerType.AVL_TRIGGER_GEOZONE.value -> R.drawable.ic_pin_geozone
        // Both speed trigger kinds share one pin; every other branch maps a single trigger.
        triggerType == TriggerType.AVL_TRIGGER_SPEED.value
                || triggerType == TriggerType.AVL_TRIGGER_SPEED_GIS.value -> R.drawable.ic_pin_speed
        triggerType == TriggerType.AVL_TRIGGER_ALARM.value -> R.drawable.ic_pin_sos
        triggerType == TriggerType.AVL_TRIGGER_DIGITAL_INPUT.value -> R.drawable.ic_pin_digital_input
        triggerType == TriggerType.AVL_TRIGGER_MSG_PARAM.value -> R.drawable.ic_pin_settings_message
        triggerType == TriggerType.AVL_TRIGGER_SENSOR_VALUE.value -> R.drawable.ic_pin_sensor
        triggerType == TriggerType.AVL_TRIGGER_OUTAGE.value -> R.drawable.ic_pin_no_connect
        triggerType == TriggerType.AVL_TRIGGER_SMS.value -> R.drawable.ic_pin_sms
        triggerType == TriggerType.AVL_TRIGGER_INTERPOSITION.value -> R.drawable.ic_pin_interposition
        triggerType == TriggerType.AVL_TRIGGER_MESSAGES_COUNTER.value -> R.drawable.ic_pin_max
        triggerType == TriggerType.AVL_TRIGGER_ADDRESS.value -> R.drawable.ic_pin_address
        triggerType == TriggerType.AVL_TRIGGER_FUEL_FILLING.value -> R.drawable.ic_pin_fuel
        triggerType == TriggerType.AVL_TRIGGER_FUEL_THEFT.value -> R.drawable.ic_pin_theft
        triggerType == TriggerType.AVL_TRIGGER_TAG.value -> R.drawable.ic_pin_passengers
        triggerType == TriggerType.AVL_TRIGGER_TAG_ALARM.value -> R.drawable.ic_pin_tag_alarm
        triggerType == TriggerType.AVL_TRIGGER_SERVICE_INTERVALS.value -> R.drawable.ic_pin_settings
        triggerType == TriggerType.AVL_TRIGGER_ROUTE_CONTROL.value -> R.drawable.ic_pin_map
        triggerType == TriggerType.AVL_TRIGGER_IDLING.value -> R.drawable.ic_pin_idling
        else -> R.drawable.ic_pin_ntf_event_general
    }

    return vectorDrawableToBitmap(context, resId)
}

/**
 * Gives the normal list icon for an event type. REGISTERED_EVENT and any other type not listed
 * return 0 instead of a drawable id, so a caller receives 0 for those types.
 */
fun EventType.toIconRes(): Int {
    return when (this) {
        EventType.PARKING -> R.drawable.ic_parking
        EventType.TRIP -> R.drawable.ic_trip
        EventType.FUELING -> R.drawable.ic_fuel_filling_normal
        EventType.THEFT -> R.drawable.ic_fuel_theft_normal
        EventType.TOTAL -> R.drawable.ic_total
        EventType.NOTIFICATION -> R.drawable.marker_notification
        EventType.IGNITION -> R.drawable.ic_ignition_normal
        else -> 0
    }
}

/**
 * Counterpart of toIconRes for the selected state. TOTAL and NOTIFICATION return the same drawable
 * in both states, and the 0 fallback covers the same types as in toIconRes.
 */
fun EventType.toActiveIconRes(): Int {
    return when (this) {
        EventType.PARKING -> R.drawable.ic_parking_active
        EventType.TRIP -> R.drawable.ic_trip_active
        EventType.FUELING -> R.drawable.ic_fuel_filling_active
        EventType.THEFT -> R.drawable.ic_fuel_theft_active
        EventType.TOTAL -> R.drawable.ic_total
        EventType.NOTIFICATION -> R.drawable.marker_notification
        EventType.IGNITION -> R.drawable.ic_ignition_active
        else -> 0
    }
}

/**
 * This when lists every TriggerType entry and has no else branch, so adding an entry to
 * TriggerType stops compilation until an icon pair is added here and a label is added in
 * toStringRes. isActive picks the filled drawable and false picks the outlined one; for example,
 * AVL_TRIGGER_SPEED_GIS with isActive false yields ic_reg_event_speed_outlined.
 */
fun TriggerType.toIconRes(isActive: Boolean) : Int {
    return when(this) {
        TriggerType.AVL_TRIGGER_DRIVER -> if (isActive) R.drawable.ic_reg_driver_filled else R.drawable.ic_reg_driver_outlined
        TriggerType.AVL_TRIGGER_TRAILER -> if (isActive) R.drawable.ic_reg_trailer_filled else R.drawable.ic_reg_trailer_outlined
        TriggerType.AVL_TRIGGER_GEOZONE -> if (isActive) R.drawable.ic_reg_geofence_filled else R.drawable.ic_reg_geofence_outlined
        // Both speed kinds map to one icon pair, matching the shared speed pin in
        // createRegisteredEventMarkerBitmap.
        TriggerType.AVL_TRIGGER_SPEED, TriggerType.AVL_TRIGGER_SPEED_GIS -> if (isActive) R.drawable.ic_reg_event_speed_filled else R.drawable.ic_reg_event_speed_outlined
        TriggerType.AVL_TRIGGER_ALARM -> if (isActive) R.drawable.ic_reg_event_sos_filled else R.drawable.ic_reg_event_sos_outlined
        TriggerType.AVL_TRIGGER_DIGITAL_INPUT -> if (isActive) R.drawable.ic_reg_digital_input_filled else R.drawable.ic_reg_digital_input_outlined
        TriggerType.AVL_TRIGGER_MSG_PARAM -> if (isActive) R.drawable.ic_reg_param_in_message_filled else R.drawable.ic_reg_param_in_message_outlined
        TriggerType.AVL_TRIGGER_SENSOR_VALUE -> if (isActive) R.drawable.ic_reg_sensor_value_filled else R.drawable.ic_reg_sensor_value_outlined
        TriggerType.AVL_TRIGGER_OUTAGE -> if (isActive) R.drawable.ic_reg_outage_filled else R.drawable.ic_reg_outage_outlined
        TriggerType.AVL_TRIGGER_ROUTE_CONTROL -> if (isActive) R.drawable.ic_reg_route_filled else R.drawable.ic_reg_route_outlined
        TriggerType.AVL_TRIGGER_SMS -> if (isActive) R.drawable.ic_reg_sms_filled else R.drawable.ic_reg_sms_outlined
        TriggerType.AVL_TRIGGER_INTERPOSITION -> if (isActive) R.drawable.ic_reg_interposition_filled else R.drawable.ic_reg_interposition_outlined
        TriggerType.AVL_TRIGGER_MESSAGES_COUNTER -> if (isActive) R.drawable.ic_reg_messages_counter_filled else R.drawable.ic_reg_messages_counter_outlined
        TriggerType.AVL_TRIGGER_ADDRESS -> if (isActive) R.drawable.ic_reg_address_filled else R.drawable.ic_reg_address_outlined
        TriggerType.AVL_TRIGGER_FUEL_FILLING -> if (isActive) R.drawable.ic_reg_filling_filled else R.drawable.ic_reg_filling_outlined
        TriggerType.AVL_TRIGGER_FUEL_THEFT -> if (isActive) R.drawable.ic_reg_fuel_theft_filled else R.drawable.ic_reg_fuel_theft_outlined
        TriggerType.AVL_TRIGGER_TAG -> if (isActive) R.drawable.ic_reg_tag_filled else R.drawable.ic_reg_tag_outlined
        TriggerType.AVL_TRIGGER_TAG_ALARM -> if (isActive) R.drawable.ic_reg_tag_alarm_filled else R.drawable.ic_reg_tag_alarm_sos_outlined
        TriggerType.AVL_TRIGGER_SERVICE_INTERVALS -> if (isActive) R.drawable.ic_reg_maintenance_filled else R.drawable.ic_reg_maintenance_outlined
        TriggerType.AVL_TRIGGER_IDLING -> if (isActive) R.drawable.ic_reg_idling_filled else R.drawable.ic_reg_idling_outlined
    }
}

/**
 * Returns the label string resource for a trigger kind. Like toIconRes it is exhaustive over
 * TriggerType with no fallback, and both speed kinds share one label.
 */
fun TriggerType.toStringRes() : Int {
    return when(this) {
        TriggerType.AVL_TRIGGER_DRIVER -> R.string.notification_driver
        TriggerType.AVL_TRIGGER_TRAILER -> R.string.notification_trailer
        TriggerType.AVL_TRIGGER_GEOZONE -> R.string.notification_geofences_name
        TriggerType.AVL_TRIGGER_SPEED, TriggerType.AVL_TRIGGER_SPEED_GIS -> R.string.notification_speed
        TriggerType.AVL_TRIGGER_ALARM -> R.string.notification_alarm_name
        TriggerType.AVL_TRIGGER_DIGITAL_INPUT -> R.string.notification_digital_input
        TriggerType.AVL_TRIGGER_MSG_PARAM -> R.string.notification_param_in_msg_name
        TriggerType.AVL_TRIGGER_SENSOR_VALUE -> R.string.notification_sensor_value
        TriggerType.AVL_TRIGGER_OUTAGE -> R.string.notification_outage
        TriggerType.AVL_TRIGGER_ROUTE_CONTROL -> R.string.notification_route_control
        TriggerType.AVL_TRIGGER_SMS -> R.string.notification_sms
        TriggerType.AVL_TRIGGER_INTERPOSITION -> R.string.notification_interposition
        TriggerType.AVL_TRIGGER_MESSAGES_COUNTER -> R.string.notification_messages_counter
        TriggerType.AVL_TRIGGER_ADDRESS -> R.string.notification_address
        TriggerType.AVL_TRIGGER_FUEL_FILLING -> R.string.notification_fuel_filling
        TriggerType.AVL_TRIGGER_FUEL_THEFT -> R.string.notification_fuel_theft
        TriggerType.AVL_TRIGGER_TAG -> R.string.notification_tag
        TriggerType.AVL_TRIGGER_TAG_ALARM -> R.string.notification_tag_alarm
        TriggerType.AVL_TRIGGER_SERVICE_INTERVALS -> R.string.notification_service_intervals
        TriggerType.AVL_TRIGGER_IDLING -> R.string.notification_idle_1
    }
}
