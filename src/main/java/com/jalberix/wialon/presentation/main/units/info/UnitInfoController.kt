package com.jalberix.wialon.presentation.main.units.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.main.units.history.HistoryController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.OnItemClickListener

/** A unit's info in sections; sensors, counters and profile follow UNIT_UPDATE while shown. */
class UnitInfoController(args: Bundle) :
    BaseViewStateController<UnitInfoContract.ContractView, UnitInfoContract.Presenter, UnitInfoViewState>(args),
    UnitInfoContract.ContractView {

    constructor(unitId: Long) : this(Bundle().apply { putLong(KEY_UNIT_ID, unitId) })

    private val unitId = args.getLong(KEY_UNIT_ID)
    private var sectionsAdapter: SectionsAdapter? = null

    override fun createPresenter() = component.getUnitInfoPresenter()

    override fun createViewState() = UnitInfoViewState()

    override fun onNewViewStateInstance() = presenter.loadSections(unitId, false)

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_unit_info, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { router.handleBack() }
        val adapter = SectionsAdapter(object : OnItemClickListener<Any> {
            override fun onItemClick(item: Any) {
                (item as? SectionChild)?.let { component.navigator.openUrl("tel:" + it.value) }
            }
        })
        sectionsAdapter = adapter
        view.findViewById<RecyclerView>(R.id.sectionsRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        view.findViewById<Button>(R.id.historyButton).setOnClickListener {
            router.pushController(RouterTransaction.with(HistoryController(unitId)))
        }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.trackScreen()
        presenter.receiveUnitsUpdateNotification(unitId)
    }

    override fun onDetach(view: View) {
        presenter.disableUnitsUpdateNotification()
        super.onDetach(view)
    }

    override fun onDestroyView(view: View) {
        sectionsAdapter = null
        super.onDestroyView(view)
    }

    override fun onSectionsLoaded(unit: UnitModel) {
        viewState?.unit = unit
        view?.findViewById<Toolbar>(R.id.toolbar)?.title = unit.name
        sectionsAdapter?.run {
            addCustomFieldSection(unit.customFields)
            updateProfile(unit.profileFields)
            setUnitId(unit.uid)
            setFirstPhoneNumber(unit.phone)
            setSecondPhoneNumber(unit.phone2)
            setCounters(unit.mileage, unit.engineHours, unit.gprsTraffic)
            updateParameters(unit)
            updateTrailers(unit.trailers)
            updateDrivers(unit.drivers)
            setAltitude(unit.altitude)
            setSatellites(unit.satellites)
            updateSensorsInfo(unit.sensors.filter { it.name != null && it.value != null })
        }
    }

    override fun onHwLoaded(hw: String) {
        viewState?.hw = hw
        sectionsAdapter?.setHardwareDeviceType(hw)
    }

    override fun onUnitUpdated(unit: UnitModel) {
        viewState?.unit = unit
        sectionsAdapter?.run {
            updateProfile(unit.profileFields)
            updateCounters(unit.mileage, unit.engineHours, unit.gprsTraffic)
            updateSensorsInfo(unit.sensors.filter { it.name != null && it.value != null })
        }
    }

    private companion object {
        const val KEY_UNIT_ID = "unitId"
    }
}
