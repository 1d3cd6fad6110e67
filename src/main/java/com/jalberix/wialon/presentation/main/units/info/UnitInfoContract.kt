package com.jalberix.wialon.presentation.main.units.info

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel

/** The unit info screen. */
interface UnitInfoContract {
    interface ContractView : BaseMvpView {
        fun onSectionsLoaded(unit: UnitModel)
        /** The device type name of the unit's hardware. */
        fun onHwLoaded(hw: String)
        fun onUnitUpdated(unit: UnitModel)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun postAnalyticsEvent(name: String)
        fun loadSections(unitId: Long, afterSessionRestore: Boolean)
        fun getUnit(unitId: Long)
        /** Refreshes sensors now and sensors, counters and profile on every UNIT_UPDATE. */
        fun receiveUnitsUpdateNotification(id: Long)
        fun disableUnitsUpdateNotification()
    }
}
