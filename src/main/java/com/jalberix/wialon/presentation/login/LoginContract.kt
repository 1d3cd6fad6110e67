package com.jalberix.wialon.presentation.login

/** The full login screen: the start screen's view plus progress and input or server errors. */
interface LoginContract {
    interface ContractView : SingleLoginContract.ContractView {
        fun showProgress(visible: Boolean)
        /**
         * [message] is a string resource id, not text.
         */
        fun showError(message: Int)
        /** Shown only where the server may be changed. */
        fun showServerAddress(url: String)
    }
}
