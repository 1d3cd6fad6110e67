package com.jalberix.wialon.presentation.map.base.entities

/** Kinds of history events; [value] is what UnitEvent.type holds. */
enum class EventType(val value: Int) {
    TRIP(0),
    PARKING(1),
    FUELING(2),
    THEFT(3),
    SPEEDING(4),
    IGNITION(5),
    TOTAL(6),
    NOTIFICATION(7),
    REGISTERED_EVENT(8);

    companion object {
        /** The type with this value, or null for an unknown one. */
        fun fromInt(value: Int): EventType? = values().firstOrNull { it.value == value }
    }
}
