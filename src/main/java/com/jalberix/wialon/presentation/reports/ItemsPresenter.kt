/*
 * Loads the template list, picks the one matching the requested template, and uses its item type
 * to fetch units, unit groups, geofences or geofence groups. It narrows that data to the
 * template's bindings and sends the view a deduplicated list of ItemModel sorted in natural order
 * by name. Each branch chains asynchronous execute callbacks, and any failed fetch ends in
 * onFailure. Results reach the view only while one is attached. The matched template is stored in
 * selectedTempl before any nested fetch starts, and the nested callbacks read it from there.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.interactor.SearchGroups
import com.jalberix.wialon.domain.interactor.SearchUnits
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFences
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesGroups
import com.jalberix.wialon.domain.interactor.reports.GetTemplates
import com.jalberix.wialon.presentation.geofences.toPresentation
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class ItemsPresenter @Inject constructor(
    private val getMonitoringUnits: SearchUnits,
    private val getMonitoringGroups: SearchGroups,
    private val getTemplates: GetTemplates,
    private val getGeoFencesGroups: GetGeoFencesGroups,
    private val getGeoFences: GetGeoFences
) : MvpBasePresenter<ItemsContract.ContractView>(), ItemsContract.Presenter {

    /**
     * Overwritten on every loadItems call, and set to null when nothing matches. Pending callbacks
     * read this property when they run, so a later call can change the bindings an earlier,
     * still-running chain filters with.
     */
    var selectedTempl: TemplateModel? = null

    /**
     * A null selectedTemplate never matches, so selectedTempl becomes null and the view receives
     * neither items nor a failure.
     */
    override fun loadItems(selectedTemplate: TemplateModel?) {
        // A failed template load reports onFailure.
        getTemplates.execute { templates ->
            templates.either({ ifViewAttached { view -> view.onFailure() } }) { list ->
                selectedTempl = list.firstOrNull {
                    // A template matches only when both id and resourceId agree; the same id under
                    // another resource is not taken.
                    selectedTemplate != null && it.id == selectedTemplate.id && it.resourceId == selectedTemplate.resourceId
                }?.toPresentation()
                // A missing template goes to the null branch and produces no view callback.
                when (selectedTempl?.itemType) {
                    // Units and groups are fetched one after the other because group bindings are
                    // expanded through each group's unitIds.
                    ItemType.UNITS ->
                        getMonitoringUnits.execute { it.either({ ifViewAttached { view -> view.onFailure() } }) { units ->
                            getMonitoringGroups.execute { it.either({ ifViewAttached { view -> view.onFailure() } }) { groups ->
                                ifViewAttached { view ->
                                    val boundUnits =
                                        selectedTempl
                                            ?.unitBindings
                                            ?.let { unitBindings ->
                                                units.filter { unit -> unitBindings.any { item -> item == unit.id } }
                                            }
                                    // Bound group ids are expanded into units. For example,
                                    // binding [7], group 7 listing unitIds [1, 2, 9] and loaded
                                    // units 1 and 2 give units 1 and 2; the unknown id 9 is
                                    // skipped.
                                    val unitsBindingList =
                                        selectedTempl
                                            ?.unitsByGroupBindings
                                            ?.let { bindings ->
                                                val newUnits = mutableListOf<SimpleUnit>()
                                                // Only the first group with a given id is used, and
                                                // a bound id with no loaded group adds nothing.
                                                for (binding in bindings)
                                                    groups.find { group -> group.id == binding }
                                                        ?.unitIds
                                                        ?.forEach { unitId -> units.find { unit -> unit.id == unitId }?.let { simpleUnit -> newUnits.add(simpleUnit) } }
                                                newUnits
                                            }
                                    // Direct unit bindings come first, then units reached through
                                    // groups. A unit found both ways is added twice here, before
                                    // distinct runs on the mapped models.
                                    val allUnits = mutableListOf<SimpleUnit>()
                                    boundUnits?.let { allUnits.addAll(it) }
                                    // A null binding list contributes nothing; it does not mean
                                    // "no units".
                                    unitsBindingList?.let { allUnits.addAll(it) }
                                    // No bindings resolved: show every unit
                                    if (allUnits.isEmpty()) allUnits.addAll(units)
                                    // Names are compared with NaturalOrderComparator, and a new
                                    // instance is created for each comparison.
                                    view.onItemsLoaded(
                                        allUnits
                                            .map { ItemModel(it.id, it.name, it.iconUrl, ItemType.UNITS) }
                                            .distinct()
                                            .sortedWith(Comparator { o1, o2 -> NaturalOrderComparator().compare(o1.name, o2.name) })
                                    )
                                }
                            }}
                        }}
                    // When the group bindings are null or match no loaded group, every loaded
                    // group is shown instead.
                    ItemType.GROUPS ->
                        getMonitoringGroups.execute { it.either({ ifViewAttached { view -> view.onFailure() } }) { groups ->
                            ifViewAttached { view ->
                                val boundGroups = selectedTempl?.groupsBindings?.let { bindings ->
                                    groups.filter { group -> bindings.any { item -> item == group.id } }
                                }
                                // Sorted like the units, after mapping to ItemModel with
                                // ItemType.GROUPS and removing duplicates.
                                view.onItemsLoaded(
                                    (if (boundGroups.isNullOrEmpty()) groups else boundGroups)
                                        .map { ItemModel(it.id, it.name, it.iconUrl, ItemType.GROUPS) }
                                        .distinct()
                                        .sortedWith(Comparator { o1, o2 -> NaturalOrderComparator().compare(o1.name, o2.name) })
                                )
                            }
                        }}
                    ItemType.GEOFENCES ->
                        getGeoFences.execute { it.either({ ifViewAttached { view -> view.onFailure() } }) {
                            // Geofences are filtered by geoFencesBinding ("<resourceId>_<id>");
                            // no match or no bindings shows every geofence.
                            ifViewAttached { view ->
                                val geoFences = selectedTempl?.geoFencesBinding?.let { bindings ->
                                    it.filter { geoFence -> bindings.any { item -> item == "${geoFence.resourceId}_${geoFence.id}" } }
                                }
                                // No bound geofences: show all of them
                                view.onItemsLoaded(
                                    (if (geoFences.isNullOrEmpty()) it else geoFences)
                                        .map { ItemModel.create(it.toPresentation()) }
                                        .distinct()
                                        .sortedWith(Comparator { o1, o2 -> NaturalOrderComparator().compare(o1.name, o2.name) })
                                )
                            }
                        }}
                    // Groups are matched on "<resourceId>_<geoFencesGroupId>" against the template's
                    // geoFencesGroupBinding, not on an id field; an empty match shows every geofence
                    // group.
                    ItemType.GEOFENCES_GROUPS ->
                        getGeoFencesGroups.execute { it.either({ ifViewAttached { view -> view.onFailure() } }) {
                            // The filter key joins resourceId and geoFencesGroupId with an
                            // underscore, so resource 3 and group 12 must appear in the bindings
                            // as "3_12".
                            ifViewAttached { view ->
                                val geoFenceGroups = selectedTempl?.geoFencesGroupBinding?.let { bindings ->
                                    it.filter { group -> bindings.any { item -> item == "${group.resourceId}_${group.geoFencesGroupId}" } }
                                }
                                // Geofence groups go straight into ItemModel.create, while
                                // geofences are first converted with toPresentation.
                                view.onItemsLoaded(
                                    (if (geoFenceGroups.isNullOrEmpty()) it else geoFenceGroups)
                                        .map { ItemModel.create(it) }
                                        .distinct()
                                        .sortedWith(Comparator { o1, o2 -> NaturalOrderComparator().compare(o1.name, o2.name) })
                                )
                            }
                        }}
                    // No template, or a template without an item type, ends the load silently.
                    null -> {}
                }
            }
        }
    }
}
