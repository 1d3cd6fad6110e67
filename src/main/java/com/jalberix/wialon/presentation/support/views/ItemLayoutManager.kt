/*
 * Horizontal, non-reversed list whose smooth scroll is aimed with a pixel offset set from outside;
 * the offset must be set before scrolling to have an effect.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/** Horizontal list whose smooth scroll brings the target item's left edge to a set offset. */
class ItemLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {
    private var centeredItemOffset = 0

    fun setCenteredItemOffset(offset: Int) {
        centeredItemOffset = offset
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // Ignores snapPreference and returns the distance that puts the view's start at
            // boxStart plus the offset. For example, boxStart 0, offset 100 and viewStart 400 give
            // -300.
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
                boxStart + centeredItemOffset - viewStart
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
