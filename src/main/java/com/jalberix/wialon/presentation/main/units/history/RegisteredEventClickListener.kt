/*
 * Handles a tap on a registered event row: when the holder allows clicks it reports the event to
 * the adapter's item click listener, then moves the adapter's selection to this row.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.view.View

import com.jalberix.wialon.presentation.main.units.history.EventsListAdapter.RegisteredEventsViewHolder

internal class RegisteredEventClickListener(private val viewHolder: RegisteredEventsViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        if (viewHolder.isClickable()) {
            // The report is skipped when no event is bound or no listener is set, but the
            // selection still moves.
            viewHolder.unitEvent?.let { unitEvent ->
                viewHolder.adapter.itemClickListener?.onItemClick(unitEvent, view, viewHolder.adapterPosition)
            }

            // With row 2 selected and row 5 tapped, row 2 is refreshed, animateFromPosition
            // becomes 2, then selectedPosition becomes 5 and row 5 is refreshed.
            viewHolder.adapter.notifyItemChanged(viewHolder.adapter.selectedPosition)
            viewHolder.adapter.animateFromPosition = viewHolder.adapter.selectedPosition
            viewHolder.adapter.selectedPosition = viewHolder.adapterPosition
            viewHolder.adapter.notifyItemChanged(viewHolder.adapter.selectedPosition)
        }
    }
}
