/*
 * Builds the full login screen and hands the typed fields to LoginPresenter when Login is tapped.
 * The presenter answers through showProgress, showError and showServerAddress. The server field
 * stays hidden until showServerAddress reveals it, and only then is its text sent. Callbacks from
 * the start-screen contract that this screen does not use are left empty, and a successful login
 * asks the presenter for the root screen.
 */
package com.jalberix.wialon.presentation.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support.setVisible

/** The full login screen: user name, password, Login; errors shown below the button. */
class LoginController : BaseViewStateController<SingleLoginContract.ContractView, LoginPresenter, SingleLoginViewState>(),
    LoginContract.ContractView {

    override fun createPresenter() = component.loginPresenter

    override fun createViewState() = SingleLoginViewState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_login, container, false)
        view.findViewById<Button>(R.id.loginSubmitButton).setOnClickListener {
            hideKeyboard()
            // A hidden field is sent as null rather than its text, which tells the presenter not
            // to check or save a server.
            val server = view.findViewById<EditText>(R.id.serverEditText)
            presenter.login(view.findViewById<EditText>(R.id.userNameEditText).text.toString(),
                view.findViewById<EditText>(R.id.passwordEditText).text.toString(),
                if (server.visibility == View.VISIBLE) server.text.toString() else null)
        }
        return view
    }

    override fun showProgress(visible: Boolean) {
        // Calls that arrive after the view is destroyed are dropped, here and in the two methods
        // below.
        val v = view ?: return
        setVisible(visible, v.findViewById<ProgressBar>(R.id.loginProgress))
        // Disabled during a request, so a second tap cannot start another attempt.
        v.findViewById<Button>(R.id.loginSubmitButton).isEnabled = !visible
        // Starting a new attempt hides the previous error.
        if (visible) setVisible(false, v.findViewById<TextView>(R.id.loginErrorTextView))
    }

    override fun showError(message: Int) {
        val error = view?.findViewById<TextView>(R.id.loginErrorTextView) ?: return
        error.setText(message)
        setVisible(true, error)
    }

    override fun showServerAddress(url: String) {
        val server = view?.findViewById<EditText>(R.id.serverEditText) ?: return
        server.setText(url)
        setVisible(true, server)
    }

    override fun onLoginSuccess() = presenter.goToRoot()

    /**
     * The presenter reports failures to this screen through showError, so nothing is needed here.
     */
    override fun onLoginFailure() {}

    override fun login() {}

    override fun tryLogin() {}

    override fun onAccountNotAdded() {}

    override fun onNewViewStateInstance() {}

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {}
}
