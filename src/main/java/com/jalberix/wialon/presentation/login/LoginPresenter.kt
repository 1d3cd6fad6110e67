/*
 * Serves two views and tells them apart by the type of the attached view. The full login screen
 * gets its server field when the server may be changed, while the start screen tries the stored
 * token. Logins from the full screen go through login, which checks the fields, saves any server
 * URL, shows progress and turns failures into message resources. Each asynchronous result is
 * delivered through ifViewAttached, so results that arrive after the view detaches are dropped.
 */
package com.jalberix.wialon.presentation.login

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.R
import com.jalberix.wialon.data.repository.settings.SettingsDataRepository
import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.interactor.CanChangeServer
import com.jalberix.wialon.domain.interactor.login.Login
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.login.SingleLoginContract.ContractView
import com.jalberix.wialon.remote.api.ServerException

/** Drives the start screen (a stored token logs in by itself) and the full login screen. */
class LoginPresenter(
    private val login: Login,
    private val canChangeServer: CanChangeServer,
    private val sessionRepository: SessionRepository,
    private val settingsRepository: SettingsDataRepository,
    private val navigator: AppNavigator
) : MvpBasePresenter<ContractView>(), SingleLoginContract.Presenter {

    override fun attachView(view: ContractView) {
        super.attachView(view)
        // The full screen's view type extends the start screen's, so this check must come first,
        // or the full screen would also try the token.
        if (view is LoginContract.ContractView) {
            // A failed check is ignored, and the server field stays hidden.
            canChangeServer.execute { result ->
                result.either({}, { can ->
                    if (can) ifViewAttached { (it as LoginContract.ContractView).showServerAddress(settingsRepository.getServerUrl()) }
                })
            }
            return
        }
        val token = sessionRepository.getToken()
        // No stored token means no account yet, so no request is made.
        if (token.isEmpty()) {
            view.onAccountNotAdded()
            return
        }
        // On failure the view gets onLoginFailure before tryLogin.
        TokenLogin(sessionRepository, token).execute { result ->
            ifViewAttached { v ->
                result.either({ v.onLoginFailure(); v.tryLogin() }, { v.onLoginSuccess() })
            }
        }
    }

    /** Logs in from the full login screen; an empty field is an error and sends nothing. */
    fun login(userName: String, password: String, serverUrl: String?) {
        val v = view as? LoginContract.ContractView ?: return
        // The user name counts as empty when it is only spaces, the password only when it has no
        // characters, and the server only when it was given and is blank; for example, a password
        // of " " passes.
        if (userName.isBlank() || password.isEmpty() || serverUrl?.isBlank() == true) {
            v.showError(R.string.login_error_empty)
            return
        }
        // Saved before the request and kept even if the login then fails.
        serverUrl?.let { settingsRepository.saveServerUrl(it.trim()) }
        v.showProgress(true)
        // The user name is trimmed, but the password is sent exactly as typed.
        login.params(userName.trim(), password).execute { result ->
            ifViewAttached { view ->
                (view as LoginContract.ContractView).showProgress(false)
                result.either({
                    view.onLoginFailure()
                    view.showError(errorText(it))
                }, { view.onLoginSuccess() })
            }
        }
    }

    override fun goToHelpView() = navigator.openHelp()

    override fun goToRoot() = navigator.openRoot()

    /**
     * The flag is ignored; both cases push the same login screen.
     */
    override fun goToLoginScreen(isSingleLogin: Boolean) = navigator.openLogin()

    /**
     * A ServerFailure with WRONG_PASSWORD gives the password message; any other server code, or
     * any failure that is not a network failure, gives the server message.
     */
    private fun errorText(failure: Failure) = when (failure) {
        is Failure.ServerFailure -> if (failure.code == ServerException.WRONG_PASSWORD) R.string.login_error_password
        else R.string.login_error_server
        Failure.NetworkFailure -> R.string.login_error_network
        else -> R.string.login_error_server
    }

    /** Opens a session with the token kept from the last login. */
    private class TokenLogin(private val sessionRepository: SessionRepository, private val token: String) : UseCase<Unit>() {
        /**
         * The session call's result is wrapped as a success here.
         */
        override suspend fun run(): Either<Failure, Unit> = sessionRepository.login(token).right()
    }
}
