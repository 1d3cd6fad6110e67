package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.ParamValue
import com.jalberix.wialon.remote.model.UnitMessage
import com.jalberix.wialon.remote.model.UnitState
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * string() consumes the body, so it can be read only once per response.
 */
fun ResponseBody.toJsonTree(): JsonElement = JsonParser.parseString(string())

/**
 * Returns null both for an absent key and for a JSON null; block then does not run.
 */
fun <T> JsonObject.check(key: String, block: (JsonElement) -> T): T? =
    get(key)?.takeUnless { it.isJsonNull }?.let(block)

/** An item with its icon path made absolute against the server endpoint. */
fun parseItem(gson: Gson, item: JsonObject, endpoint: String): Item =
    gson.fromJson(item, Item::class.java).also { i -> i.iconUrl = i.icon?.let { endpoint + it } }

/** The state from a unit's newest messages (newest first): position of the first, newest value of each param. */
fun parseUnitState(gson: Gson, ja: JsonArray): UnitState {
    // Messages keep the array's order, newest first.
    val messages = ja.map { gson.fromJson(it, UnitMessage::class.java) }
    val params = linkedMapOf<String, ParamValue>()
    // getOrPut keeps the first value seen, which is the newest. For example, t=200 {a=1} then
    // t=100 {a=0, b=5} gives a=1 at 200 and b=5 at 100.
    messages.forEach { m -> m.params?.forEach { (k, v) -> params.getOrPut(k) { ParamValue(k, v, m.t) } } }
    // An empty array gives a zero state with time 0.
    val m = messages.firstOrNull() ?: UnitMessage()
    return UnitState(m.t, m.lat, m.lon, m.alt, m.sats, params.values.toList())
}

/** A body of one JSON type, after the error check. */
fun <T> parseAs(response: Response, type: Class<T>): RemoteResponse<T> {
    val je = response.body?.toJsonTree()
    parseError(je)?.let { return RemoteResponse(it) }
    // The error check comes first, so an error body is never mapped onto type.
    return RemoteResponse(Gson().fromJson(je, type))
}

/** Wraps one part of a batch answer as a response, for the response parsers. */
fun JsonElement.asResponse(): Response = Response.Builder()
    .request(Request.Builder().url("http://localhost/").build())
    .protocol(Protocol.HTTP_1_1).code(200).message("OK")
    .body(toString().toResponseBody()).build()
