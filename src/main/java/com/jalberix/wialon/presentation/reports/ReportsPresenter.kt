/*
 * Drives the reports screen: it loads monitoring units, unit groups, geofences and geofence groups
 * plus report templates, keeps them in nullable fields, and picks which template and item the view
 * should show. getAll fills the four item lists first and only then fetches templates, so
 * selectRelevantTemplateAndItem and the reselect helpers read lists that are already loaded, or
 * null while loading is unfinished. executeReport starts report generation and posts analytics
 * events describing the item type, interval length and time preset. Use-case results come back
 * through handler objects that are given this presenter, and template-update events trigger a
 * template refresh after attachView subscribes to them.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.sortedWithNaturalOrder
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.jalberix.wialon.domain.interactor.reports.CheckReport
import com.jalberix.wialon.domain.interactor.reports.GenerateReport
import com.jalberix.wialon.domain.interactor.reports.GetItemsForReports
import com.jalberix.wialon.domain.interactor.reports.GetReport
import com.jalberix.wialon.domain.interactor.reports.GetTemplates
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toDomain
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject
import kotlin.math.ceil

/**
 * The subscriber goes to the base presenter, which owns the event subscriptions made in
 * attachView; every other dependency is a use case, the navigator or the event bus used directly
 * below.
 */
class ReportsPresenter @Inject constructor(
    subscriber: EventSubscriber,
    private val serverTime: GetServerTimeWithZone,
    private val generateReport: GenerateReport,
    private val getTemplates: GetTemplates,
    private val getItemsForReports: GetItemsForReports,
    private val getReport: GetReport,
    private val navigator: AppNavigator,
    private val checkReport: CheckReport,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val eventObservable: EventObservable,
    private val analyticsTrackScreen: AnalyticsTrackScreen
) : BaseMvpPresenter<ReportsContract.ContractView>(subscriber), ReportsContract.Presenter {
    /**
     * The four item lists stay null until getAll succeeds; each one is then replaced as a whole
     * with a sorted list of ItemModel of one ItemType.
     */
    private var monitoringUnits: List<ItemModel>? = null
    private var monitoringGroups: List<ItemModel>? = null
    /**
     * Internal rather than private, so other code in the module can read and set the loaded
     * templates and the current choice.
     */
    internal var reportTemplates: List<TemplateModel>? = null
    internal var templateSelected: TemplateModel? = null
    private var geoFences: List<ItemModel>? = null
    private var geoFencesGroups: List<ItemModel>? = null

    override fun trackScreen() {
        // Only the screen path is reported; TrackScreenHandler is a shared handler with no
        // reference to this presenter.
        analyticsTrackScreen.params("path_reports").execute(TrackScreenHandler)
    }

    override fun executeReport(
        itemId: Long,
        name: String,
        template: TemplateModel,
        intervalFrom: Long,
        intervalTo: Long,
        serverTime: ServerTime,
        timePreset: String,
        pageOrientation: String
    ) {
        // Generation is started before the analytics calls, and its outcome is delivered to
        // ExecuteReportHandler, which holds this presenter.
        generateReport.params(itemId, name, template.toDomain(), intervalFrom, intervalTo, pageOrientation)
            .execute(ExecuteReportHandler(this))

        // The when is used as an expression with no else branch, so it must cover every ItemType;
        // adding a new item type will not compile until it gets an analytics name here.
        analyticsPostEvent.params(
            AnalyticsEvent(
                "report_type", "type", when (template.itemType) {
                    ItemType.UNITS -> "avl_unit"
                    ItemType.GROUPS -> "avl_unit_group"
                    ItemType.GEOFENCES -> "avl_geozone"
                    ItemType.GEOFENCES_GROUPS -> "avl_geozones_group"
                }
            )
        ).execute(ReportTypeEventHandler)

        analyticsPostEvent.params(
            AnalyticsEvent(
                "path_report_execute"
            )
        ).execute(ExecuteEventHandler)

        // The interval length in ms is divided as a Double and rounded up to whole days, e.g. 36
        // hours gives 1.5, which becomes 2, and a zero-length interval gives 0.
        val days = ceil((intervalTo - intervalFrom) / (24 * 60 * 60 * 1000.0)).toInt()
        // A one-day interval that began less than 24 hours before the server time is reported as 0
        // days, e.g. from midnight to now with 10 hours elapsed; a full past day still counts as
        // 1.
        val intervalDays = if (days == 1 && serverTime.timeInMs - intervalFrom < 24 * 60 * 60 * 1000) 0 else days

        analyticsPostEvent.params(
            AnalyticsEvent(
                "report_interval_days", "days", intervalDays.toString()
            )
        ).execute(IntervalDaysEventHandler)

        // The preset event is only posted when a preset name was passed; custom intervals send an
        // empty string and skip it.
        if (timePreset.isNotEmpty()) {
            analyticsPostEvent.params(
                AnalyticsEvent(
                    "report_interval_preset", "datePeriod", timePreset
                )
            ).execute(IntervalPresetEventHandler)
        }
    }

    fun getReport() {
        // Not part of the contract interface; the fetched report is handed to GetReportHandler
        // along with this presenter.
        getReport.execute(GetReportHandler(this))
    }

    override fun checkReport() {
        checkReport.execute(CheckReportHandler(this))
    }

    override fun showReport(filePath: String) {
        // Navigation happens first, then REPORT_SHOWN is published so subscribers learn the report
        // flow has ended.
        navigator.showReport(filePath)
        eventObservable.notify(Event.REPORT_SHOWN)
    }

    override fun getServerTime(unitId: Long?, groupId: Long?, isRestored: Boolean) {
        // The ids and the restore flag are not used here; they are carried inside the handler so
        // it receives them with the server time.
        serverTime.execute(GetServerTimeHandler(this, isRestored, unitId, groupId))
    }

    /**
     * Shared error path for the handlers: access denial gets its own view message, while every
     * other failure is treated as an ended report flow.
     */
    fun processErrors(v: ReportsContract.ContractView, failure: Failure) {
        when (failure) {
            is Failure.AccessDeniedFailure -> v.showAccessDeniedFailure()
            else -> {
                // REPORT_SHOWN is published even though nothing was shown, so subscribers see the
                // same end signal as after a successful showReport.
                eventObservable.notify(Event.REPORT_SHOWN)
                v.showNoData()
            }
        }
    }

    /**
     * Loads all selectable items, then the templates, then chooses the initial template and item;
     * any failure in either step goes to GetAllErrorHandler.
     */
    fun getAll(unitId: Long?, groupId: Long?, isRestored: Boolean) {
        getItemsForReports.execute { result ->
            result.either(
                GetAllErrorHandler(this), { items ->
                    monitoringUnits = items.units.map {
                        // Units and groups keep their server icon URL and differ only in itemType.
                        ItemModel(
                            id = it.id,
                            name = it.name,
                            iconUrl = it.iconUrl,
                            itemType = ItemType.UNITS
                        )
                    }.sortedWithNaturalOrder()

                    monitoringGroups = items.groups.map {
                        ItemModel(
                            id = it.id,
                            name = it.name,
                            iconUrl = it.iconUrl,
                            itemType = ItemType.GROUPS
                        )
                    }.sortedWithNaturalOrder()

                    // Geofences also record their type and owning resource id, because template
                    // bindings name a geofence by resource id and geofence id together.
                    geoFences = items.geoFenceDomainEntities.map {
                        ItemModel(
                            id = it.id,
                            name = it.name,
                            iconUrl = it.icon,
                            itemType = ItemType.GEOFENCES
                        ).also { item ->
                            item.geoFenceType = it.type
                            item.geoFenceResourceId = it.resourceId
                        }
                    }.sortedWithNaturalOrder()

                    // Geofence groups have no icon and take their id from geoFencesGroupId; the
                    // resource id is kept for the same binding match as geofences.
                    geoFencesGroups = items.geoFencesGroup.map {
                        ItemModel(
                            id = it.geoFencesGroupId,
                            name = it.name,
                            iconUrl = null,
                            itemType = ItemType.GEOFENCES_GROUPS
                        ).also { item ->
                            item.geoFenceResourceId = it.resourceId
                        }
                    }.sortedWithNaturalOrder()

                    // Templates are fetched only after items succeed; a template failure ends the
                    // loading as an items failure does.
                    getTemplates.execute { templatesResult ->
                        templatesResult.either(GetAllErrorHandler(this), { templates ->
                            reportTemplates = templates.toPresentation()
                            // Runs before hideProgress, so the view already has a template and
                            // item when the progress indicator goes away.
                            selectRelevantTemplateAndItem(unitId, groupId, isRestored)
                            // On a restored screen the progress is left to the view, just as
                            // selectRelevantTemplateAndItem does nothing when isRestored is true.
                            if (!isRestored) ifViewAttached {
                                it.hideProgress()
                            }
                        })
                    }
                }
            )
        }
    }

    override fun attachView(view: ReportsContract.ContractView) {
        super.attachView(view)

        // The subscription is made on each attach, after the base presenter has stored the view.
        subscribe(Event.REPORT_TEMPLATES_UPDATE) {
            refreshTemplates()
        }
    }

    private fun refreshTemplates() {
        // Only templates are reloaded; the item lists and the current selection are left as they
        // are.
        getTemplates.execute(RefreshTemplatesHandler(this))
    }

    /**
     * Keeps or replaces the selected unit after a template change. With no bound units, an
     * existing selection is kept and an empty selection falls back to the first unit of all. A
     * selection among the bound units is kept; otherwise the first bound unit is picked. Example:
     * bindings 5 and 7, units sorted as 3, 5, 7: selected 3 gives 5, selected 7 stays.
     */
    private fun selectFirstUnitOrDoNothing(currentTemplate: TemplateModel, selectedItem: ItemModel?) {
        // A template whose unitBindings is null binds nothing, since the comparison with true is
        // false; unitsBind is null only when the units were never loaded.
        val unitsBind = monitoringUnits?.filter { models ->
            currentTemplate.unitBindings?.any { it == models.id } == true
        }
        val firstItem = unitsBind?.firstOrNull() ?: monitoringUnits?.firstOrNull()
        when {
            unitsBind.isNullOrEmpty() -> {
                if (selectedItem == null) {
                    if (firstItem == null) {
                        ifViewAttached { it.showNoItem(ItemType.UNITS) }
                    } else {
                        ifViewAttached { it.selectItem(firstItem) }
                    }
                }
            }
            // Uses the id only, so an equal id from another list of the same type counts as
            // already selected.
            unitsBind.any { it.id == selectedItem?.id } -> {}
            else -> {
                if (firstItem == null) {
                    ifViewAttached { it.showNoItem(ItemType.UNITS) }
                } else {
                    ifViewAttached { it.selectItem(firstItem) }
                }
            }
        }
    }

    /**
     * Same selection rules as for units, applied to unit groups and groupsBindings.
     */
    private fun selectFirstGroupOrDoNothing(currentTemplate: TemplateModel, selectedItem: ItemModel?) {
        val groupsBind = monitoringGroups?.filter { models ->
            currentTemplate.groupsBindings?.any { it == models.id } == true
        }
        val firstItem = groupsBind?.firstOrNull() ?: monitoringGroups?.firstOrNull()
        when {
            groupsBind.isNullOrEmpty() -> {
                if (selectedItem == null) {
                    if (firstItem == null) {
                        ifViewAttached { it.showNoItem(ItemType.GROUPS) }
                    } else {
                        ifViewAttached { it.selectItem(firstItem) }
                    }
                }
            }
            groupsBind.any { it.id == selectedItem?.id } -> {}
            else -> {
                if (firstItem == null) {
                    ifViewAttached { it.showNoItem(ItemType.GROUPS) }
                } else {
                    ifViewAttached { it.selectItem(firstItem) }
                }
            }
        }
    }

    /**
     * Same selection rules as for units, but the bound geofences come from getBindGeoFence, which
     * matches on resource id and geofence id.
     */
    private fun selectFirstGeoFencesOrDoNothing(currentTemplate: TemplateModel, selectedItem: ItemModel?) {
        val geoFencesBind = getBindGeoFence(geoFences, currentTemplate)
        val firstItem = geoFencesBind?.firstOrNull() ?: geoFences?.firstOrNull()
        when {
            geoFencesBind.isNullOrEmpty() -> {
                if (selectedItem == null) {
                    if (firstItem == null) {
                        ifViewAttached { it.showNoItem(ItemType.GEOFENCES) }
                    } else {
                        ifViewAttached { it.selectItem(firstItem) }
                    }
                }
            }
            geoFencesBind.any { it.id == selectedItem?.id } -> {}
            else -> {
                if (firstItem == null) {
                    ifViewAttached { it.showNoItem(ItemType.GEOFENCES) }
                } else {
                    ifViewAttached { it.selectItem(firstItem) }
                }
            }
        }
    }

    /**
     * Same selection rules as for units, applied to geofence groups through getBindGeoFencesGroup.
     */
    private fun selectFirstGeoFencesGroupOrDoNothing(currentTemplate: TemplateModel, selectedItem: ItemModel?) {
        val groupsBind = getBindGeoFencesGroup(geoFencesGroups, currentTemplate)
        val firstItem = groupsBind?.firstOrNull() ?: geoFencesGroups?.firstOrNull()
        when {
            groupsBind.isNullOrEmpty() -> {
                if (selectedItem == null) {
                    if (firstItem == null) {
                        ifViewAttached { it.showNoItem(ItemType.GEOFENCES_GROUPS) }
                    } else {
                        ifViewAttached { it.selectItem(firstItem) }
                    }
                }
            }
            groupsBind.any { it.id == selectedItem?.id } -> {}
            else -> {
                if (firstItem == null) {
                    ifViewAttached { it.showNoItem(ItemType.GEOFENCES_GROUPS) }
                } else {
                    ifViewAttached { it.selectItem(firstItem) }
                }
            }
        }
    }

    override fun setSelectedTemplate(template: TemplateModel?) {
        // Only stores the choice; it does not notify the view or change the selected item.
        templateSelected = template
    }

    /**
     * The template is stored first, then the item is chosen by the helper for the template's item
     * type.
     */
    override fun reselectItem(currentTemplate: TemplateModel, selectedItem: ItemModel?) {
        setSelectedTemplate(currentTemplate)
        when (currentTemplate.itemType) {
            ItemType.UNITS -> selectFirstUnitOrDoNothing(currentTemplate, selectedItem)
            ItemType.GROUPS -> selectFirstGroupOrDoNothing(currentTemplate, selectedItem)
            ItemType.GEOFENCES -> selectFirstGeoFencesOrDoNothing(currentTemplate, selectedItem)
            ItemType.GEOFENCES_GROUPS -> selectFirstGeoFencesGroupOrDoNothing(currentTemplate, selectedItem)
        }
    }

    /**
     * Returns null if the items are null, and an empty list if the template or its bindings are
     * null.
     */
    private fun getBindUnits(items: List<ItemModel>?, template: TemplateModel?) = items?.filter {
        template?.unitBindings?.any { binding ->
            binding == it.id
        } == true
    }

    private fun getBindGroups(items: List<ItemModel>?, template: TemplateModel?) = items?.filter {
        template?.groupsBindings?.any { binding ->
            binding == it.id
        } == true
    }

    // A binding has the form "<resourceId>_<geoFenceId>"
    private fun getBindGeoFence(items: List<ItemModel>?, template: TemplateModel?) = items?.filter {
        // toLong throws NumberFormatException if a part is not a number, so one malformed binding
        // fails the whole filter; a binding without a second part has a null geofence id.
        template?.geoFencesBinding?.any { binding ->
            val resourceId = binding.split("_").getOrNull(0)?.toLong()
            val geoFenceId = binding.split("_").getOrNull(1)?.toLong()
            resourceId == it.geoFenceResourceId
                    && geoFenceId == it.id
        } == true
    }

    /**
     * Same parsing and matching as getBindGeoFence, with the second part compared to the geofence
     * group id.
     */
    private fun getBindGeoFencesGroup(items: List<ItemModel>?, template: TemplateModel?) = items?.filter {
        template?.geoFencesGroupBinding?.any { binding ->
            val resourceId = binding.split("_").getOrNull(0)?.toLong()
            val groupId = binding.split("_").getOrNull(1)?.toLong()
            resourceId == it.geoFenceResourceId
                    && groupId == it.id
        } == true
    }

    /**
     * Picks the initial template and item after loading. With no ids it uses the first template;
     * with a unit id or group id it looks for templates bound to that item. The unit id is checked
     * first, so the group id is ignored when both are given.
     */
    override fun selectRelevantTemplateAndItem(unitId: Long?, groupId: Long?, isRestored: Boolean) {
        if (isRestored) return
        if (unitId == null && groupId == null) {
            // With no templates nothing can be selected, so the view only resets its buttons.
            if (reportTemplates.isNullOrEmpty()) {
                ifViewAttached { it.resetButtons() }
                return
            }
            // Safe to force here because the empty and null cases returned above.
            val firstTemplate = reportTemplates?.first()!!
            ifViewAttached(SelectTemplateAction(firstTemplate))

            when (firstTemplate.itemType) {
                ItemType.UNITS -> {
                    val unitBind = getBindUnits(monitoringUnits, firstTemplate)
                    // Units and groups fall back to the first loaded item when the template binds
                    // none of them.
                    val item = unitBind?.firstOrNull() ?: monitoringUnits?.firstOrNull()
                    if (item == null) {
                        ifViewAttached { it.showNoItem(ItemType.UNITS) }
                    } else {
                        ifViewAttached { it.selectItem(item) }
                    }
                }
                ItemType.GROUPS -> {
                    val groupBind = getBindGroups(monitoringGroups, firstTemplate)
                    val item = groupBind?.firstOrNull() ?: monitoringGroups?.firstOrNull()
                    if (item == null) {
                        ifViewAttached { it.showNoItem(ItemType.GROUPS) }
                    } else {
                        ifViewAttached { it.selectItem(item) }
                    }
                }
                ItemType.GEOFENCES -> {
                    val geoFenceBind = getBindGeoFence(geoFences, firstTemplate)
                    // Geofences and geofence groups have no such fallback: without a bound item
                    // the view shows no item even if items exist.
                    val item = geoFenceBind?.firstOrNull()
                    if (item == null) {
                        ifViewAttached { it.showNoItem(ItemType.GEOFENCES) }
                    } else {
                        ifViewAttached { it.selectItem(item) }
                    }
                }
                ItemType.GEOFENCES_GROUPS -> {
                    val groupBind = getBindGeoFencesGroup(geoFencesGroups, firstTemplate)
                    val item = groupBind?.firstOrNull()
                    if (item == null) {
                        ifViewAttached { it.showNoItem(ItemType.GEOFENCES_GROUPS) }
                    } else {
                        ifViewAttached { it.selectItem(item) }
                    }
                }
            }

        } else if (unitId != null) {
            // The unit may be missing from the loaded list, in which case no bound templates are
            // found and no item is selected.
            val unit = monitoringUnits?.firstOrNull { it.id == unitId }
            val templates = reportTemplates?.filter { template ->
                unit != null && template.unitBindings?.any { it == unit.id } == true
            }
            if (templates.isNullOrEmpty().not()) {
                // Every template bound to the unit is passed to the view, not just the first.
                ifViewAttached(SelectTemplatesAction(templates!!))
            } else {
                // With no unbound template of unit type, no template is selected.
                reportTemplates?.let { templates ->
                    val t = templates.firstOrNull { template ->
                        template.unitBindings == null
                                && template.groupsBindings == null
                                && template.itemType == ItemType.UNITS
                    }
                    // Passes null to the view when no unit template without unit or group bindings
                    // exists.
                    ifViewAttached { it.selectTemplate(t) }
                }
            }
            if (unit != null) {
                ifViewAttached { it.selectItem(unit) }
            }
        } else if (groupId != null) {
            val group = monitoringGroups?.firstOrNull { it.id == groupId }
            val templates = reportTemplates?.filter { template ->
                group != null && template.groupsBindings?.any { it == group.id } == true
            }
            if (templates.isNullOrEmpty().not()) {
                // Unlike the unit branch, only the first bound template is passed to the view.
                ifViewAttached { it.selectTemplate(templates!!.first()) }
            } else {
                // As in the unit branch, no template is selected if there is no unbound group template.
                reportTemplates?.let { templates ->
                    val t = templates.firstOrNull { template ->
                        template.itemType == ItemType.GROUPS
                                && template.groupsBindings == null
                    }
                    // Here only groupsBindings is checked, so a group template with unit bindings
                    // can still be chosen.
                    ifViewAttached { it.selectTemplate(t) }
                }
            }
            if (group != null) {
                // The group is selected after the template, matching the order used for units.
                ifViewAttached { it.selectItem(group) }
            }
        }
    }

}
