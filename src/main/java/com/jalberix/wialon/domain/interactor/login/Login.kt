/*
 * Logs the user in: params stores the credentials on the instance, then run asks the auth
 * repository for a token and passes it straight to the session repository. Call params before run,
 * since run reads whatever it last stored.
 */
package com.jalberix.wialon.domain.interactor.login

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AuthRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

/** Gets a token for the user's credentials and logs the session in with it. */
class Login @Inject constructor(
    private val authRepository: AuthRepository,
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {
    /**
     * These are held between params and run, so one instance serves one login at a time.
     */
    private var userName = ""
    private var password = ""

    fun params(userName: String, password: String): Login {
        this.userName = userName
        this.password = password
        return this
    }

    /**
     * Any exception from getToken or login propagates out of run rather than becoming a Left. The
     * result is Right(Unit) only after both calls return.
     */
    override suspend fun run(): Either<Failure, Unit> =
        sessionRepository.login(authRepository.getToken(userName, password)).right()
}
