package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/** The picker reloads its items whenever its view is rebuilt, so there is nothing to re-apply. */
class ItemsState : ViewState<ItemsContract.ContractView> {
    override fun apply(view: ItemsContract.ContractView, retained: Boolean) {}
}
