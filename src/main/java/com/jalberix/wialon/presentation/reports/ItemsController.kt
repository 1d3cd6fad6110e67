/*
 * Shows a searchable list of report items of one type (units, groups, geofences or geofence
 * groups, picked from the selected template) so the user can choose one. The presenter loads items
 * for the template, then calls back into onItemsLoaded or onFailure, which fill the adapter or
 * show the empty text and hide the progress bar. A tap stores the choice, passes it to the target
 * controller through ItemsListener and pops this controller. Both constructors keep the same
 * Bundle keys, so an instance rebuilt from args ends up in the same state.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.geofences.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.reports.ItemType.GEOFENCES
import com.jalberix.wialon.presentation.reports.ItemType.GEOFENCES_GROUPS
import com.jalberix.wialon.presentation.reports.ItemType.GROUPS
import com.jalberix.wialon.presentation.reports.ItemType.UNITS
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.FilterableRecyclerAdapter
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.setVisibilityGone
import com.jalberix.wialon.presentation.support.setVisibilityInvisible
import com.jalberix.wialon.presentation.support.setVisibilityVisible
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.inflate
import com.jalberix.wialon.presentation.support.views.IconImageView
import com.jalberix.wialon.presentation.support.views.SearchView

/**
 * T must be a Controller that also implements ItemsListener, so the listener can be stored as
 * targetController and cast back to ItemsListener when an item is tapped.
 */
class ItemsController<T> : BaseViewStateController<ItemsContract.ContractView, ItemsContract.Presenter, ItemsState>, ItemsContract.ContractView
        where T : Controller, T : ItemsController.ItemsListener {

    private val itemsAdapter = ItemsAdapter()
    private var selectedItem: ItemModel? = null
    private var selectedTemplate: TemplateModel? = null
    // Kept as the enum name rather than the enum so it can go into the args Bundle; it is
    // converted back with ItemType.valueOf when the toolbar title is set.
    private var itemType: String = UNITS.name

    // Rebuild path: reads the keys the other constructor writes; a Bundle without "itemType" falls
    // back to UNITS.
    constructor(args: Bundle): super(args) {
        selectedItem = args.getParcelable("selectedItemModel")
        selectedTemplate = args.getParcelable("selectedTemplate")
        itemType = args.getString("itemType", UNITS.name)
    }

    // Every value is also written into args so the Bundle constructor can rebuild the same state
    // later.
    constructor(selectedItem: ItemModel?,
                selectedTemplate: TemplateModel?,
                listener: T): super() {
        this.selectedItem = selectedItem
        this.selectedTemplate = selectedTemplate
        // A null template, or a template with a null itemType, gives UNITS; a template of type
        // GEOFENCES gives "GEOFENCES".
        itemType = selectedTemplate?.itemType?.name ?: UNITS.name

        args.putParcelable("selectedItemModel", selectedItem)
        args.putParcelable("selectedTemplate", selectedTemplate)
        args.putString("itemType", itemType)

        // The click handler reaches the listener only through targetController, so this assignment
        // is what links the pick to the caller.
        targetController = listener
    }

    override fun createPresenter(): ItemsContract.Presenter {
        return component.getItemsPresenter()
    }

    override fun createViewState(): ItemsState {
        return ItemsState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_reports_items, container, false)

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // ItemType.valueOf throws if itemType is not a constant name, and any constant other than
        // the four listed reaches the else branch and throws as well.
        view.findViewById<Toolbar>(R.id.toolbar).setTitle(when (ItemType.valueOf(itemType)) {
            UNITS -> resources?.getString(R.string.reports_object)
            GROUPS -> resources?.getString(R.string.group)
            GEOFENCES -> resources?.getString(R.string.geofences)
            GEOFENCES_GROUPS -> resources?.getString(R.string.geofences_groups)
            else -> throw IllegalArgumentException("Invalid ItemType = $itemType")
        })
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(view.context)
            adapter = itemsAdapter

            // Any change of scroll state, including the start of a drag, hides the keyboard.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboard()
                }
            })
        }
        // Each query change reruns the adapter's filter on the loaded items.
        view.findViewById<SearchView>(R.id.searchView).setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryTextChanged(query: String) {
                itemsAdapter.filter.filter(query)
            }
        })
        return view
    }

    // The list is not kept in ItemsState: after a restore the items are loaded again, just as for
    // a new instance.
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        showProgressBar(true)
        presenter.loadItems(selectedTemplate)
    }

    override fun onNewViewStateInstance() {
        showProgressBar(true)
        presenter.loadItems(selectedTemplate)
    }

    // An empty list leaves the adapter as it was and shows the no-objects text; the progress bar
    // is hidden in both cases.
    override fun onItemsLoaded(items: List<ItemModel>) {
        if (items.isNotEmpty()) {
            itemsAdapter.setData(items)
        } else {
            view?.findViewById<TextView>(R.id.noObjectsTextView)?.setVisibilityVisible()
        }
        showProgressBar(false)
    }

    override fun onFailure() {
        view?.findViewById<TextView>(R.id.noObjectsTextView)?.setVisibilityVisible()
        showProgressBar(false)
    }

    // Shows either the progress bar or the list, never both. It uses view!!, so it may only be
    // called while the view exists, or it throws.
    fun showProgressBar(show: Boolean) {
        setVisible(show, view!!.findViewById<ProgressBar>(R.id.progressBar))
        setVisible(!show, view!!.findViewById<RecyclerView>(R.id.recyclerView))
    }

    interface ItemsListener {
        fun itemChanged(currentItem: ItemModel)
    }

    inner class ItemsAdapter : FilterableRecyclerAdapter<ItemsAdapter.ViewHolder, ItemModel>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent.inflate(R.layout.item_report_object))
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v), Bindable<ItemModel> {

            lateinit var item: ItemModel

            init {
                // Remember the picked item, hand it to the target controller and close the list
                v.setOnClickListener {
                    // selectedItem is updated before the callback, so rows bound afterwards mark
                    // the new pick.
                    selectedItem = item
                    (targetController as? ItemsListener)?.itemChanged(item)
                    router.popCurrentController()
                }
            }

            override fun bind(itemModel: ItemModel, position: Int) {
                item = itemModel

                // A row is checked only when both id and geoFenceResourceId match, so the same id
                // under another geofence resource stays unchecked.
                if ((itemModel.id == selectedItem?.id) && (item.geoFenceResourceId == selectedItem?.geoFenceResourceId)) {
                    v.findViewById<AppCompatImageView>(R.id.checkImageView).setVisibilityVisible()
                } else {
                    v.findViewById<AppCompatImageView>(R.id.checkImageView).setVisibilityInvisible()
                }
                // A geofence with no icon URL gets a drawable chosen by its geofence type, and a
                // null type is treated as 0. Every other case loads the URL, with the default car
                // drawable as the fallback.
                if (item.itemType == GEOFENCES && item.iconUrl == null) {
                    v.findViewById<IconImageView>(R.id.unitIconImageView).apply {
                        setImageDrawable(v.context.getDrawable(GeoFenceWithVisibleState.getDrawableForGeoFenceType(item.geoFenceType ?: 0)))
                    }
                } else {
                    v.findViewById<IconImageView>(R.id.unitIconImageView).setUrlWithDefaultDrawable(item.iconUrl,
                            R.drawable.ic_car_default, v.context.getDimenPx(R.dimen.default_list_item_image_size))
                }
                // Geofence groups have no icon and show the name in brackets, so "Depot" appears
                // as "[ Depot ]". Other rows make the icon visible again, because recycled views
                // may have hidden it.
                if (item.itemType == GEOFENCES_GROUPS) {
                    v.findViewById<IconImageView>(R.id.unitIconImageView).setVisibilityGone()
                    v.findViewById<TextView>(R.id.unitNameTextView).text = "[ ${item.name} ]"
                } else {
                    v.findViewById<IconImageView>(R.id.unitIconImageView).setVisibilityVisible()
                    v.findViewById<TextView>(R.id.unitNameTextView).text = item.name
                }
            }
        }
    }
}
