/*
 * Flips the expanded flag of one event in the adapter's items and rebinds only that row.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.view.View

import com.jalberix.wialon.presentation.main.units.history.EventsListAdapter.RegisteredEventsViewHolder

internal class RegisteredEventToggleListener(
        private val viewHolder: RegisteredEventsViewHolder,
        private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Uses the position given at construction, not the holder's current position.
        viewHolder.adapter.items[position].isExpanded = !viewHolder.adapter.items[position].isExpanded
        viewHolder.adapter.notifyItemChanged(position)
    }
}
