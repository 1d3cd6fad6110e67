/*
 * Holds the chosen day's events for the history screen and decides for each row what kind it is. A
 * registered event gets an icon by trigger, a line limit and a chevron. A plain event gets an icon
 * by event type. Both kinds inflate the same layout; the plain holder hides the chevron and
 * overrides bind. Selection and the one-time fade are positions read while binding, so the owner
 * must set them and then rebind the rows.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.data.model.TriggerType
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.map.base.entities.EventType
import com.jalberix.wialon.presentation.support.inflate
import com.jalberix.wialon.presentation.support.setVisibilityGone

/** A day's history events, one row selected; registered events expand and collapse with the chevron. */
class EventsListAdapter(var itemClickListener: ItemClickListener? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced only through setData, which keeps the positions consistent with the list.
     */
    var items: List<UnitEvent> = emptyList()
        private set
    var selectedPosition = RecyclerView.NO_POSITION
    /** The previously selected row, faded in once when it is redrawn. */
    var animateFromPosition = RecyclerView.NO_POSITION

    /** Shows [events] with nothing selected. */
    fun setData(events: List<UnitEvent>) {
        items = events
        // Old positions would point at different events in the new list.
        selectedPosition = RecyclerView.NO_POSITION
        animateFromPosition = RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) =
        if (items[position].type == EventType.REGISTERED_EVENT.value) TYPE_REGISTERED else TYPE_EVENT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both view types use one layout; EventViewHolder hides the chevron part.
        val view = parent.inflate(R.layout.item_history_registered_event)
        return if (viewType == TYPE_REGISTERED) RegisteredEventsViewHolder(view) else EventViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Plain holders subclass the registered one, so the single cast below serves both, and
        // bind runs the subclass's override.
        val event = items[position]
        val selected = position == selectedPosition
        holder.itemView.isSelected = selected
        if (position == animateFromPosition) {
            // Cleared before animating, so later rebinds of that row do not fade again.
            animateFromPosition = RecyclerView.NO_POSITION
            holder.itemView.alpha = 0.5f
            holder.itemView.animate().alpha(1f).start()
        }
        (holder as RegisteredEventsViewHolder).bind(event, position, selected)
    }

    private fun TextView.showEvent(event: UnitEvent, iconRes: Int) {
        // Null and empty parts are dropped, so a name with an empty value shows just the name, and
        // a row with both missing shows empty text.
        text = listOfNotNull(event.name, event.value).filter { it.isNotEmpty() }.joinToString("\n")
        // An icon resource of 0 sets no start drawable.
        setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
    }

    open inner class RegisteredEventsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Lets the listener objects given this holder reach the outer adapter.
         */
        val adapter: EventsListAdapter get() = this@EventsListAdapter
        var unitEvent: UnitEvent? = null
            protected set
        protected val textView: TextView = view.findViewById<TextView>(R.id.textTextView)

        init {
            view.setOnClickListener(RegisteredEventClickListener(this))
        }

        /**
         * False once the row has left the adapter, or before its first bind.
         */
        fun isClickable(): Boolean = adapterPosition != RecyclerView.NO_POSITION && unitEvent != null

        open fun bind(event: UnitEvent, position: Int, selected: Boolean) {
            unitEvent = event
            // A trigger value with no match gives icon 0.
            val trigger = TriggerType.values().firstOrNull { it.value == event.triggerType }
            textView.showEvent(event, trigger?.toIconRes(selected) ?: 0)
            // A collapsed row shows at most two lines, and the chevron is turned 180° while the
            // row is expanded.
            textView.maxLines = if (event.isExpanded) Int.MAX_VALUE else COLLAPSED_LINES
            itemView.findViewById<View>(R.id.registeredEventChevron).rotation = if (event.isExpanded) 180f else 0f
            // Replaced on every bind, so the toggle listener carries this row's current position.
            itemView.findViewById<FrameLayout>(R.id.registeredEventFrameChevron)
                .setOnClickListener(RegisteredEventToggleListener(this, position))
            // Queued on the view's message queue, so it runs after this bind returns.
            textView.post(RegisteredEventChevronUpdater(itemView, event))
        }
    }

    /** Trips, parkings and the other plain events: an icon by type, active while selected; no chevron. */
    inner class EventViewHolder(view: View) : RegisteredEventsViewHolder(view) {
        init {
            // A holder keeps its view type for life, so hiding the chevron once in init is enough.
            view.findViewById<FrameLayout>(R.id.registeredEventFrameChevron).setVisibilityGone()
        }

        override fun bind(event: UnitEvent, position: Int, selected: Boolean) {
            // Does not call super, so plain rows get no line limit and no toggle listener.
            unitEvent = event
            val type = EventType.fromInt(event.type)
            // The active icon marks the selected row; an unknown type shows no icon.
            textView.showEvent(event, type?.let { if (selected) it.toActiveIconRes() else it.toIconRes() } ?: 0)
        }
    }

    private companion object {
        const val TYPE_EVENT = 0
        const val TYPE_REGISTERED = 1
        const val COLLAPSED_LINES = 2
    }
}
