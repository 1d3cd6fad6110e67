package com.jalberix.wialon.presentation.support.grouprecyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.support.Bindable

/**
 * Two-level list: groups that expand to show their children, and root rows (view type 2) that have
 * none. Holders bind through Bindable; a parent row's itemView is "activated" while expanded.
 */
abstract class GroupRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** An item of the first level. */
    interface Group {
        /** Identifies the group across setData calls, so its expanded state is kept. */
        val groupKey: Any
        /** The children, or null for a root row that cannot expand. */
        val children: List<Any>?
    }

    /**
     * One displayed row: a group, a child, or a root item, with its view type.
     */
    private class Row(val item: Any, val type: Int)

    private var groups: List<Any> = emptyList()
    private var rows: List<Row> = emptyList()
    /**
     * Holds groupKey values, or the items themselves when they are not a Group, so their equals
     * and hashCode decide matching.
     */
    private val expandedKeys = mutableSetOf<Any>()

    abstract fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    /** Parent rows and root rows use the parent holder unless a subclass overrides this for type 2. */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_CHILD) onCreateChildViewHolder(viewGroup, viewType)
        else onCreateParentViewHolder(viewGroup, viewType)

    open fun setData(items: List<*>, isSaveExpandedStates: Boolean) {
        // Null items are dropped.
        groups = items.filterNotNull()
        // Keeps only the expanded keys whose groups are still present; otherwise all groups
        // collapse.
        if (isSaveExpandedStates) expandedKeys.retainAll(groups.map(::keyOf).toSet()) else expandedKeys.clear()
        rebuild()
        notifyDataSetChanged()
    }

    fun setData(items: List<Any>) = setData(items, false)

    /** Expands or collapses the group at [position]; returns true when it is now expanded. */
    fun toggle(position: Int): Boolean {
        // Only parent rows toggle; root, child or out-of-range positions return false unchanged.
        val row = rows.getOrNull(position)?.takeIf { it.type == TYPE_PARENT } ?: return false
        val children = (row.item as Group).children.orEmpty()
        val key = keyOf(row.item)
        // add returns false when the key is already there, so that case collapses the group.
        val expand = expandedKeys.add(key)
        if (!expand) expandedKeys.remove(key)
        // Rows are rebuilt before the notify calls, so the counts match what RecyclerView sees.
        rebuild()
        notifyItemChanged(position)
        // For example, a parent at 3 with 2 children inserts rows 4 and 5.
        if (expand) notifyItemRangeInserted(position + 1, children.size)
        else notifyItemRangeRemoved(position + 1, children.size)
        return expand
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = rows[position].type

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        (holder as? Bindable<Any>)?.bind(row.item, position)
        // Set on every bind, because recycled holders keep their old state.
        if (row.type == TYPE_PARENT) holder.itemView.isActivated = keyOf(row.item) in expandedKeys
    }

    private fun keyOf(item: Any): Any = (item as? Group)?.groupKey ?: item

    private fun rebuild() {
        rows = groups.flatMap { item ->
            val children = (item as? Group)?.children
            when {
                // Null children make a root row, while an empty list makes a parent that expands
                // to nothing.
                children == null -> listOf(Row(item, TYPE_ROOT))
                keyOf(item) in expandedKeys -> listOf(Row(item, TYPE_PARENT)) + children.map { Row(it, TYPE_CHILD) }
                else -> listOf(Row(item, TYPE_PARENT))
            }
        }
    }

    companion object {
        const val TYPE_PARENT = 0
        const val TYPE_CHILD = 1
        const val TYPE_ROOT = 2
    }
}
