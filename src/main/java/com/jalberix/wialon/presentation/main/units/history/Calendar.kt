package com.jalberix.wialon.presentation.main.units.history

import android.view.View
import com.jalberix.wialon.data.utils.ServerTime
import com.jalberix.wialon.domain.entities.UnitEvent

/** One day of the history date strip; [date] is a moment of that day in the server's zone. */
data class Calendar(val date: ServerTime)

/**
 * Gets the tapped day; as a data class it is found in a list by its date.
 */
interface OnCalendarItemClickListener {
    fun onItemClick(calendar: Calendar)
}

/** Taps on the history event list. */
interface ItemClickListener {
    fun onItemClick(event: UnitEvent, view: View, position: Int)
}
