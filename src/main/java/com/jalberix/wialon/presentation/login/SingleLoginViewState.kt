package com.jalberix.wialon.presentation.login

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/** The start screen shows only its fixed layout, so a rebuilt view needs nothing re-applied. */
class SingleLoginViewState : ViewState<SingleLoginContract.ContractView> {
    /**
     * [retained] is ignored: there is nothing to restore either way.
     */
    override fun apply(view: SingleLoginContract.ContractView, retained: Boolean) {}
}
