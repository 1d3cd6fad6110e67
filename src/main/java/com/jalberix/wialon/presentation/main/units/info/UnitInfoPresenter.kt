/*
 * Shows details of one unit by chaining interactors: it prepares the unit info, loads the unit
 * with its state, and fetches the hardware type when the unit has one, then passes the mapped
 * results to the attached view. loadSections re-registers itself as the session-restore callback,
 * so the chain runs again after a restore. receiveUnitsUpdateNotification keeps one UNIT_UPDATE
 * subscription, whose id is stored until disableUnitsUpdateNotification, also run by destroy,
 * releases it. Failures in the load chains are only logged with e and leave the view unchanged.
 */
package com.jalberix.wialon.presentation.main.units.info

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.GetHardwareType
import com.jalberix.wialon.domain.interactor.GetUnitWithState
import com.jalberix.wialon.domain.interactor.UnitInfoInitialization
import com.jalberix.wialon.domain.interactor.UpdateSensorsInfo
import com.jalberix.wialon.e
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject

class UnitInfoPresenter
@Inject constructor(
    subscriber: EventSubscriber,
    internal var getUnit: GetUnitWithState,
    private var updateSensorsInfo: UpdateSensorsInfo,
    internal var getHardware: GetHardwareType,
    private var prepareUnitInfo: UnitInfoInitialization,
    analyticsTrackScreen: AnalyticsTrackScreen,
    analyticsPostEvent: AnalyticsPostEvent): BaseMvpPresenter<UnitInfoContract.ContractView>(subscriber), UnitInfoContract.Presenter {

    private val subscriber = subscriber

    private var analyticsTrackScreen = analyticsTrackScreen
    private var analyticsPostEvent = analyticsPostEvent

    internal var firstStart = true

    // An empty id means no UNIT_UPDATE subscription is active; receiveUnitsUpdateNotification uses
    // this to subscribe only once.
    private var subscriberUnitUpdateId = ""

    override fun trackScreen() {
        super.trackScreen()
    }

    override fun postAnalyticsEvent(name: String) {
        // The completion callback is empty, so the outcome of posting the event is ignored.
        analyticsPostEvent.params(AnalyticsEvent(name)).execute { }
    }

    override fun loadSections(unitId: Long, afterSessionRestore: Boolean) {
        // The callback calls loadSections with afterSessionRestore set to true, so after a restore
        // the full chain runs again with that flag.
        setOnSessionRestored {
            loadSections(unitId, true)
        }

        // Each nested step runs only when the one before it succeeds; a failure at any level logs
        // and stops before the view is touched.
        prepareUnitInfo.params(unitId, afterSessionRestore).execute(
            {
                it.either(
                    { e("prepare unit Failure") },
                    { getUnit.params(unitId).execute(
                        {
                            it.either(
                                { e("Get unit Failure") },
                                { unit ->
                                    if (unit.first.hardware != null) {
                                        getHardware.params(unit.first.hardware!!).execute(
                                            {
                                                it.either(
                                                    { e("Load Hardware Failure") },
                                                    { hw ->
                                                        ifViewAttached {
                                                            onSectionsLoaded(unit.first.toPresentation(unit.second))
                                                            onHwLoaded(hw)
                                                        }
                                                    }
                                                )
                                            })
                                    } else {
                                        // With no hardware id, the view gets the sections but
                                        // never onHwLoaded.
                                        ifViewAttached {
                                            onSectionsLoaded(unit.first.toPresentation(unit.second))
                                        }
                                    }
                                })
                        })
                })
        })
    }

    override fun getUnit(unitId: Long) {
        getUnit.params(unitId).execute(
            {
                it.either(
                    { e("Get unit Failure") },
                    { unit -> ifViewAttached {
                        onUnitUpdated(unit.first.toPresentation(unit.second))
                    } })
            })
    }

    // Used by the UNIT_UPDATE listener to push the refreshed unit and state to the view.
    private fun updateCountersAndProfile(unitId: Long) {
        getUnit.params(unitId).execute(
            {
                it.either(
                    { e("Get unit Failure") },
                    { unit -> ifViewAttached {
                        onUnitUpdated(unit.first.toPresentation(unit.second))
                    } })
            })
    }

    private fun updateSensorsInfo(id: Long) {
        // The completion callback is empty, so this only triggers the sensor refresh and ignores
        // its result.
        updateSensorsInfo.params(id).execute { }
    }


    override fun receiveUnitsUpdateNotification(id: Long) {
        updateSensorsInfo(id)
        // The listener captures the id from the first call. For example, calls with 5 then 7
        // refresh 7 once, but every later UNIT_UPDATE refreshes unit 5.
        if (subscriberUnitUpdateId.isEmpty()) {
            subscriberUnitUpdateId =
                    subscriber.subscribe(Event.UNIT_UPDATE) {
                        updateSensorsInfo(id)
                        updateCountersAndProfile(id)
                    }
        }
    }

    override fun disableUnitsUpdateNotification() {
        subscriber.unsubscribe(subscriberUnitUpdateId)
        subscriberUnitUpdateId = ""
    }
    override fun destroy() {
        super.destroy()
        // Releasing the subscription here stops the listener from calling interactors after the
        // presenter is destroyed.
        disableUnitsUpdateNotification()
    }
}
