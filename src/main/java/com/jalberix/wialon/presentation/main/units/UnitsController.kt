/*
 * Shows the units list inside a tab. Each view build makes its own adapter, starts the unit search
 * and fills the list with the sorted result, or shows an empty or failed message. A late result
 * for a view that has since been replaced is dropped by comparing it with the controller's current
 * view. A tap leaves the tab by pushing the unit info screen onto the activity's router.
 */
package com.jalberix.wialon.presentation.main.units

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.App
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.core.sortedWithNaturalOrder
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.main.units.info.UnitInfoController
import com.jalberix.wialon.presentation.support.setVisible

/** The Units tab: the user's units by name; a tap opens the unit's info over the whole screen. */
class UnitsController : Controller() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: android.os.Bundle?): View {
        val view = inflater.inflate(R.layout.controller_units, container, false)
        // One adapter per view: a kept adapter would hold the destroyed RecyclerView as its observer
        val unitsAdapter = UnitsAdapter()
        view.findViewById<RecyclerView>(R.id.unitsRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = unitsAdapter
        }
        (activity!!.application as App).component.searchUnits().execute { result ->
            if (this.view !== view) return@execute
            // A failure becomes null, so it can be told apart from an empty success below.
            val units = result.either({ null }, { it.sortedWithNaturalOrder() })
            // A failure clears the list.
            unitsAdapter.units = units.orEmpty()
            unitsAdapter.notifyDataSetChanged()
            view.findViewById<TextView>(R.id.noUnitsTextView).apply {
                // Shows load_failed for a failure and no_objects for an empty list; the message is
                // hidden when units exist.
                setText(if (units == null) R.string.load_failed else R.string.no_objects)
                setVisible(units.isNullOrEmpty(), this)
            }
        }
        return view
    }

    /**
     * Uses the activity's router, not this controller's own, so the info screen covers the tabs;
     * if the activity is not a MainActivity, nothing opens.
     */
    private fun openUnit(unit: SimpleUnit) {
        (activity as? MainActivity)?.router?.pushController(RouterTransaction.with(UnitInfoController(unit.id)))
    }

    private inner class UnitsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var units: List<SimpleUnit> = emptyList()

        override fun getItemCount() = units.size

        /**
         * The root of simple_list_item_1 is a TextView, which bind casts the item view to.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val unit = units[position]
            (holder.itemView as TextView).text = unit.name
            // Set on every bind, because a recycled row shows a different unit.
            holder.itemView.setOnClickListener { openUnit(unit) }
        }
    }
}
