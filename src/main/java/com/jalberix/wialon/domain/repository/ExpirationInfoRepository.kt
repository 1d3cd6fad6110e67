package com.jalberix.wialon.domain.repository

/** Account and local-server (licence) expiration. Times in ms. */
interface ExpirationInfoRepository {

    /** When the user's account expires, null when it does not. */
    fun getAccountExpirationTime(): Long?

    /** Stored by AppSettingsRepository.setDateOfLastAccountExpirationAlert, 0 when never. */
    fun getDateOfLastAccountExpirationAlert(): Long

    /** Reloads the licence expiration into the session (getDateOfLocalExpiration); null when none. */
    fun loadLocalExpirationInfo(): Long?
}
