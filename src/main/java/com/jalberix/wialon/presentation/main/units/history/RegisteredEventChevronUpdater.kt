/*
 * Decides whether an event row's chevron frame is visible, from whether the row's text is
 * ellipsized and whether the event is expanded. The text view is read when run executes, so the
 * result depends on the layout it has at that moment.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.support.isEllipsized
import com.jalberix.wialon.presentation.support.setVisibilityInvisible
import com.jalberix.wialon.presentation.support.setVisibilityVisible

internal class RegisteredEventChevronUpdater(
        private val itemView: View,
        private val event: UnitEvent
) : Runnable {
    override fun run() {
        // The chevron appears when the visible text is cut off, or, failing that, when the event
        // is expanded.
        if (itemView.findViewById<TextView>(R.id.textTextView).isEllipsized &&
                itemView.findViewById<TextView>(R.id.textTextView).visibility == View.VISIBLE) {
            itemView.findViewById<FrameLayout>(R.id.registeredEventFrameChevron).setVisibilityVisible()
        } else {
            // An expanded event keeps its chevron even though its text no longer truncates.
            if (event.isExpanded) {
                itemView.findViewById<FrameLayout>(R.id.registeredEventFrameChevron).setVisibilityVisible()
            } else {
                itemView.findViewById<FrameLayout>(R.id.registeredEventFrameChevron).setVisibilityInvisible()
            }
        }
    }
}
