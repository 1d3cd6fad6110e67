package com.jalberix.wialon.data.repository.session

import com.jalberix.wialon.remote.item.ProfileType

/** Times in Unix seconds; timeZone is a java.util.TimeZone id. */
interface SessionRemote {
    /**
     * Exchanges credentials for the token that login accepts.
     */
    fun getToken(user: String, password: String): String
    /**
     * Times in the result are in seconds; callers convert them to ms.
     */
    fun login(token: String): LoginData
    fun getServerTime(): ServerTimeData
    fun getTypeLibrary(): List<ProfileType>
}

data class UserData(val id: Long = 0, val name: String = "")

data class LoginData(
    val sid: String = "",
    val user: UserData = UserData(),
    val serverTime: Long = 0,
    val timeZone: String = "UTC",
    val menu: List<String> = emptyList(),
    val accountExpiration: Long? = null,
    val localExpiration: Long? = null,
    val resourceId: Long = 0,
    /** 0 metric, 1 US, 2 imperial. */
    val measureSystem: Int = 0,
    /** The server's version, e.g. 2204; 0 when unknown. */
    val version: Int = 0
)

/**
 * The time part of LoginData, fetched on its own to resync the clock.
 */
data class ServerTimeData(val serverTime: Long = 0, val timeZone: String = "UTC")
