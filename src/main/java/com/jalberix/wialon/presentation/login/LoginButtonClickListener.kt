package com.jalberix.wialon.presentation.login

import android.view.View

/** The Login button does not log in: it opens the full login screen through the controller. */
class LoginButtonClickListener(private val controller: SingleLoginController) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only hands off to the controller; nothing is read from [v].
        controller.login()
    }
}
