package com.jalberix.wialon.domain.repository

/**
 * Account and local-server (licence) expiration. Times in ms.
 */
interface ExpirationInfoRepository {

    /** When the user's account expires, null when it does not. */
    fun getAccountExpirationTime(): Long?

    /** Stored by AppSettingsRepository.setDateOfLastAccountExpirationAlert, 0 when never. */
    fun getDateOfLastAccountExpirationAlert(): Long

    /**
     * Reads the local server's licence expiration from the server and stores it in the session
     * (SessionRepository.getDateOfLocalExpiration); null when it has none.
     */
    fun loadLocalExpirationInfo(): Long?
}
