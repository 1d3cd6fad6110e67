/*
 * Lists report targets, with units and groups as Long ids and geofences and geofence groups as
 * Strings.
 */
package com.jalberix.wialon.domain.entities.reports

data class Bindings (var unitBindings: List<Long>?, var groupBindings: List<Long>?, var unitsByGroupBindings: List<Long>?, var geoFencesBinding: List<String>?, var geoFencesGroupBinding: List<String>?)
