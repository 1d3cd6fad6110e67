/*
 * Keeps the full list and a shown subset derived from it by filterBy. Both setData and the Filter
 * recompute the subset. The Filter computes in performFiltering and applies in publishResults,
 * which Android's Filter calls on the UI thread.
 */
package com.jalberix.wialon.presentation.support

import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.domain.core.NamedItem

/**
 * List adapter with a text filter: an item stays when its name (NamedItem.name, else toString())
 * contains the query, ignoring case. Holders bind through Bindable<T>.
 */
abstract class FilterableRecyclerAdapter<VH : RecyclerView.ViewHolder, T> : RecyclerView.Adapter<VH>(), Filterable {
    private var allItems: List<T> = emptyList()
    private var shownItems: List<T> = emptyList()
    /**
     * The last query published by the filter, so data set later is filtered the same way.
     */
    private var query: String = ""

    fun setData(items: List<T>) {
        allItems = items
        // New data reuses the current query. For example, with query "bus" only matching items
        // appear after a refresh.
        shownItems = filterBy(query)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = shownItems.size

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        (holder as? Bindable<T>)?.bind(shownItems[position], position)
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint or one made only of spaces becomes empty, which shows every item.
            val q = constraint?.toString()?.trim().orEmpty()
            val list = filterBy(q)
            return FilterResults().apply {
                // The query travels with its list so both are applied together in publishResults.
                values = q to list
                count = list.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            val (q, list) = results.values as Pair<String, List<T>>
            query = q
            shownItems = list
            notifyDataSetChanged()
        }
    }

    private fun filterBy(q: String): List<T> =
        if (q.isEmpty()) allItems
        else allItems.filter { ((it as? NamedItem)?.name ?: it.toString()).contains(q, ignoreCase = true) }
}
