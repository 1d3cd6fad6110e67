/*
 * Shows the single-account login screen and forwards its actions to the login presenter. Each view
 * creation wires the login button and help link and picks the branding from the build's
 * application ID. A login request made through tryLogin is only recorded; navigation to the login
 * screen happens later in onAttach. A successful login sends the presenter to the root screen,
 * while failure, an account not added and view state changes do nothing.
 */
package com.jalberix.wialon.presentation.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jalberix.wialon.BuildConfig
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.login.SingleLoginContract.ContractView
import com.jalberix.wialon.presentation.login.SingleLoginContract.Presenter
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.setVisibilityInvisible
import com.jalberix.wialon.presentation.support.setVisibilityVisible

class SingleLoginController : BaseViewStateController<ContractView, Presenter, SingleLoginViewState>(), ContractView {
    /**
     * Set by tryLogin and read in onAttach; nothing in this class sets it back to false, so every
     * later attach calls login again.
     */
    private var isLoginRequested: Boolean = false

    override fun createViewState(): SingleLoginViewState {
        return SingleLoginViewState()
    }

    override fun createPresenter(): Presenter {
        return component.loginPresenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_single_login, container, false)

        // The listener is handed this controller rather than a lambda.
        view.findViewById<Button>(R.id.loginButton).setOnClickListener(LoginButtonClickListener(this))

        // Three listed application IDs show the greeting block and the first logo and hide the
        // second logo; any other build ID gets the reverse.
        if (BuildConfig.APPLICATION_ID == "com.jalberix.wialon_client_new" ||
            BuildConfig.APPLICATION_ID == "com.jalberix.wialon_client" ||
            BuildConfig.APPLICATION_ID == "com.jalberix.wialon_local_1504"
        ) {
            setVisible(true, view.findViewById<LinearLayout>(R.id.helloTextView))
            view.findViewById<ImageView>(R.id.wialonLogoImageView).setVisibilityVisible()
            view.findViewById<ImageView>(R.id.witelabelLogoImageView).setVisibilityInvisible()
        } else {
            setVisible(false, view.findViewById<LinearLayout>(R.id.helloTextView))
            view.findViewById<ImageView>(R.id.wialonLogoImageView).setVisibilityInvisible()
            view.findViewById<ImageView>(R.id.witelabelLogoImageView).setVisibilityVisible()
        }
        view.findViewById<TextView>(R.id.helpLink).setOnClickListener {
            presenter.goToHelpView()
        }

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // Running the deferred request here means navigation only starts once the view is
        // attached, even if tryLogin came earlier.
        if (isLoginRequested) {
            login()
        }
    }

    override fun onLoginSuccess() {
        presenter.goToRoot()
    }

    override fun onLoginFailure() {
    }

    override fun login() {
        presenter.goToLoginScreen(true)
    }

    /**
     * Only records the request; onAttach performs it.
     */
    override fun tryLogin() {
        isLoginRequested = true
    }

    override fun onAccountNotAdded() {
        //Do nothing.
    }

    override fun onNewViewStateInstance() {
        //Do nothing
    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        //Do nothing
    }
}
