/*
 * Gets an auth token by passing the user name and password straight to SessionRemote.
 */
package com.jalberix.wialon.data.repository.auth

import com.jalberix.wialon.data.repository.session.SessionRemote
import com.jalberix.wialon.domain.repository.AuthRepository

class AuthDataRepository(private val remote: SessionRemote) : AuthRepository {
    override fun getToken(userName: String, password: String) = remote.getToken(userName, password)
}
