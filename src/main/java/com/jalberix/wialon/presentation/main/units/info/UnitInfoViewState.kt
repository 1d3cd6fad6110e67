package com.jalberix.wialon.presentation.main.units.info

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.wialon.presentation.model.UnitModel

/** The last unit and device type shown, put back when the view is created again. */
class UnitInfoViewState : ViewState<UnitInfoContract.ContractView> {
    var unit: UnitModel? = null
    var hw: String? = null

    override fun apply(view: UnitInfoContract.ContractView, retained: Boolean) {
        unit?.let(view::onSectionsLoaded)
        hw?.let(view::onHwLoaded)
    }
}
