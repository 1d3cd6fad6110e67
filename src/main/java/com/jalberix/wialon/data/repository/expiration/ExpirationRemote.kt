package com.jalberix.wialon.data.repository.expiration

interface ExpirationRemote {
    /**
     * Dates come in seconds; callers multiply by 1000 before storing.
     */
    fun getExpiration(): ExpirationData
}

/** Unix seconds; null when the server has no such date. */
data class ExpirationData(val accountExpiration: Long? = null, val localExpiration: Long? = null, val serverTime: Long = 0)
