/*
 * Gson models for report answers: template bindings, template details whose params stay raw JSON
 * text, a template summary and report settings.
 */
package com.jalberix.wialon.remote.model.reports

/**
 * Each list stays null when the server sent no such binding; toData hands all five to Bindings
 * unchanged.
 */
class ReportBindingModel(
    var unitBindings: List<Long>?,
    var groupBindings: List<Long>?,
    var unitsByGroupBinding: List<Long>?,
    var geoFencesBinding: List<String>?,
    var geoFencesGroupBinding: List<String>?
)

/** Report template details; params is a JSON string holding "bind" and "bindGr". */
class ReportTemplateDetailsModel(
    var id: Long = 0,
    var resourceId: Long = 0,
    var name: String = "",
    var itemType: String = "",
    var params: String = "{}"
)

class ReportTemplateModel(var id: Long = 0, var name: String = "", var itemType: String = "", var resourceId: Long = 0)

class ReportSettingsModel(var orientations: List<String>? = null)
