/*
 * Turns a backend reply into a list of report template details, one for each element of the
 * reply's JSON array, keeping their order. An error found by parseError is returned at once and
 * nothing else is read. Each template's params field holds JSON text, which is parsed again to
 * read the unit, unit-group, geozone and geozone-group IDs under "bind" and the IDs under
 * "bindGr". These IDs fill a ReportBindingModel, which is converted and joined to the template.
 */
package com.jalberix.wialon.remote.api.reports

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jalberix.wialon.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.item.toData
import com.jalberix.wialon.remote.model.reports.ReportBindingModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel

class ReportDetailsParser(gson: Gson) : ResponseParser<List<ReportTemplateDetailsData>>(gson) {

    /**
     * The error check runs before the reply is treated as an array, so an error reply never
     * reaches the mapping below.
     */
    override fun parse(je: JsonElement?): RemoteResponse<List<ReportTemplateDetailsData>> {
        val mGson = Gson()
        val error = parseError(je)
        if (error != null) return RemoteResponse(error)

        return je!!.asJsonArray.map {
            val reportTemplate = mGson.fromJson<ReportTemplateDetailsModel>(it, ReportTemplateDetailsModel::class.java)
            val parser = JsonParser()
            // params is a JSON string nested inside the template, so it must be parsed separately
            // from the outer reply.
            val paramsJo = parser.parse(reportTemplate.params)
            // All five bindings start as null, and each stays null when its key is missing, is
            // JSON null or holds an empty array, so callers get null rather than an empty list.
            val model = ReportBindingModel(null, null, null, null, null)
            if (!paramsJo.isJsonNull && paramsJo.asJsonObject.has("bind")) {
                if (!paramsJo.asJsonObject.get("bind").isJsonNull) {
                    val jsonObject = paramsJo.asJsonObject.get("bind").asJsonObject
                    if (jsonObject.has("avl_unit") && !jsonObject.get("avl_unit").isJsonNull && jsonObject.get("avl_unit").asJsonArray.size() > 0) {
                        var unitBinding = mutableListOf<Long>()
                        jsonObject.get("avl_unit").asJsonArray.forEach {
                            unitBinding.add(it.asLong)
                        }
                        model.unitBindings = unitBinding
                    }
                    if (jsonObject.has("avl_unit_group") && !jsonObject.get("avl_unit_group").isJsonNull && jsonObject.get("avl_unit_group").asJsonArray.size() > 0) {
                        var unitGroupBinding = mutableListOf<Long>()
                        jsonObject.get("avl_unit_group").asJsonArray.forEach {
                            unitGroupBinding.add(it.asLong)
                        }
                        model.groupBindings = unitGroupBinding
                    }
                    // Geozone IDs are read with asString, so a numeric entry such as 5 is stored
                    // as the text "5".
                    if (jsonObject.has("avl_geozone") && !jsonObject.get("avl_geozone").isJsonNull && jsonObject.get("avl_geozone").asJsonArray.size() > 0) {
                        var geofenceBinding = mutableListOf<String>()
                        jsonObject.get("avl_geozone").asJsonArray.forEach {
                            val id = it.asString
                            geofenceBinding.add(id)
                        }
                        model.geoFencesBinding = geofenceBinding
                    }
                    if (jsonObject.has("avl_geozones_group") && !jsonObject.get("avl_geozones_group").isJsonNull && jsonObject.get("avl_geozones_group").asJsonArray.size() > 0) {
                        var geofenceBinding = mutableListOf<String>()
                        jsonObject.get("avl_geozones_group").asJsonArray.forEach {
                            val id = it.asString
                            geofenceBinding.add(id)
                        }
                        model.geoFencesGroupBinding = geofenceBinding
                    }
                }
            }
            // bindGr is read from the top level of params, separately from bind, and fills only
            // unitsByGroupBinding.
            if (!paramsJo.isJsonNull && paramsJo.asJsonObject.has("bindGr") && !paramsJo.asJsonObject.get("bindGr").isJsonNull) {
                val jsonArray = paramsJo.asJsonObject.get("bindGr").asJsonArray
                val unitBinding = mutableListOf<Long>()
                if (jsonArray.size() > 0) {
                    jsonArray.forEach {
                        unitBinding.add(it.asLong)
                    }
                    model.unitsByGroupBinding = unitBinding
                }
            }
            // The bindings are converted first and passed into the template's own conversion,
            // giving one result entry per template.
            reportTemplate.toData(model.toData())
        }.run { RemoteResponse(this) }
    }
}
