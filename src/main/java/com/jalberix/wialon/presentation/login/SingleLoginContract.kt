package com.jalberix.wialon.presentation.login

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.presentation.BaseMvpView

/** The start screen with the Login button; logging in itself happens on the full login screen. */
interface SingleLoginContract {
    interface ContractView : BaseMvpView {
        fun onLoginSuccess()
        /**
         * Followed by tryLogin when a stored token fails.
         */
        fun onLoginFailure()
        /** Hands off to the full login screen. */
        fun login()
        /** Asks for the hand-off at the next attach. */
        fun tryLogin()
        /**
         * No token is stored, so nothing was sent.
         */
        fun onAccountNotAdded()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun goToHelpView()
        fun goToRoot()
        fun goToLoginScreen(isSingleLogin: Boolean)
    }
}
