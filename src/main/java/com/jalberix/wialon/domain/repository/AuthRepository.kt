package com.jalberix.wialon.domain.repository

/**
 * Only fetches the token; Login hands it to SessionRepository.
 */
interface AuthRepository {

    /** A login token for the user's credentials; a wrong password throws the server's error. */
    fun getToken(userName: String, password: String): String
}
