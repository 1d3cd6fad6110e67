package com.jalberix.wialon.remote.api

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** A server error `{"error": code}`. */
data class RemoteError(val code: Int)

/**
 * Server codes this code checks by name; any other code is kept as it is.
 */
class ServerException(val code: Int) : Exception("Server error $code") {
    companion object {
        const val INVALID_SESSION = 1
        const val ACCESS_DENIED = 7
        const val WRONG_PASSWORD = 8
        const val NOT_FOUND = 1003
    }
}

class RemoteResponse<T> private constructor(val data: T?, val error: RemoteError?) {
    constructor(error: RemoteError) : this(null, error)
    constructor(data: T) : this(data, null)

    /** The data, or throws [ServerException] for a server error. */
    @Suppress("UNCHECKED_CAST")
    fun get(): T {
        // The error is checked first, so data is returned only when there is no error.
        error?.let { throw ServerException(it.code) }
        return data as T
    }
}

abstract class ResponseParser<T>(protected val gson: Gson) {
    abstract fun parse(je: JsonElement?): RemoteResponse<T>
}

fun parseError(je: JsonElement?): RemoteError? {
    // A non-object, a missing "error" or a non-numeric value means no error.
    val e = (je as? JsonObject)?.get("error") ?: return null
    return if (e.isJsonPrimitive && e.asJsonPrimitive.isNumber) RemoteError(e.asInt) else null
}

/** Client of the tracking server: POST `<base>/api/<svc>` with form fields `sid` and `params` (JSON). */
class ApiClient(
    private val baseUrl: () -> String,
    private val sid: () -> String,
    private val http: OkHttpClient = OkHttpClient()
) {
    /**
     * Trailing slashes are trimmed, so a base ending in "/" still gives a single slash before
     * "api".
     */
    val endpoint: String get() = baseUrl().trimEnd('/')

    /** Opens the session again when the server has lost it; true when it did. */
    var onSessionLost: (() -> Boolean)? = null

    fun call(svc: String, params: JsonElement = JsonObject()): Response {
        // sid is read on every call, so a retry after the session reopens sends the new one.
        val body = FormBody.Builder().add("sid", sid()).add("params", params.toString()).build()
        val response = http.newCall(Request.Builder().url("$endpoint/api/$svc").post(body).build()).execute()
        // The body is closed here because the caller never receives this response.
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP ${response.code} for $svc")
        }
        return response
    }

    /** A lost session is opened again once, then the request is repeated. */
    fun <T> request(svc: String, params: JsonElement, parser: (Response) -> RemoteResponse<T>): T = try {
        // use closes the response once parsing is done, even when get throws.
        call(svc, params).use { parser(it).get() }
    } catch (e: ServerException) {
        // Retries only INVALID_SESSION, never for session/ services, and only when the handler
        // reports it reopened the session; a second failure is thrown.
        if (e.code != ServerException.INVALID_SESSION || svc.startsWith("session/") || onSessionLost?.invoke() != true) throw e
        call(svc, params).use { parser(it).get() }
    }
}
