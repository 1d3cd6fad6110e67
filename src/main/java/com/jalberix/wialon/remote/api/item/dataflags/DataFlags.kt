package com.jalberix.wialon.remote.api.item.dataflags

/** Data flag bits of the tracking protocol; they choose which item properties are sent. */
enum class DataFlag(val value: Long) {
    BASE(1), CUSTOM_PROPERTIES(2), IMAGE(4), CUSTOM_FIELDS(8), ADMIN_FIELDS(16)
}

/**
 * Unit flag bits start at 32, above every DataFlag bit, so both can be or-ed into one mask. User
 * and resource flags reuse bit 32, so a bit only has meaning for the item type it is sent with.
 */
enum class UnitDataFlag(val value: Long) {
    CONNECTION_STATUS(32), LAST_MESSAGE(64), COMMANDS(128), SENSORS(256), RESTRICTED(512),
    COUNTERS(1024), MESSAGE_PARAMS(2048), PROFILE(4096)
}

enum class UserDataFlag(val value: Long) { NOTIFICATIONS(32) }

enum class ResourcesFlag(val value: Long) { NOTIFICATIONS(32), REPORT_TEMPLATES(64) }
