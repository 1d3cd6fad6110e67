package com.jalberix.wialon.presentation.main.units.info

import com.jalberix.wialon.presentation.support.grouprecyclerview.GroupRecyclerAdapter

/**
 * One section of unit info. An expandable section lists [child] rows; a plain one (altitude,
 * satellites) is a single root row showing [value].
 */
class Section(
    val title: String,
    val isExpandable: Boolean,
    var value: String? = null
) : GroupRecyclerAdapter.Group {
    val child: MutableList<SectionChild> = mutableListOf()

    /**
     * Groups are keyed by title.
     */
    override val groupKey: Any get() = title
    /**
     * null marks a plain section, which shows no child rows even when [child] has entries.
     */
    override val children: List<Any>? get() = if (isExpandable) child else null
}

/** A name/value row; [isActionable] rows (phones, drivers) react to clicks; [id] ties a sensor row to its event. */
class SectionChild(
    val name: String,
    var value: String,
    val isActionable: Boolean = false,
    val id: Long = 0
)
