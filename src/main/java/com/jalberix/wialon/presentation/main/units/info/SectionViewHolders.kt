/*
 * Provides the three row holders of the unit info list. Section headers expand or collapse through
 * the GroupRecyclerAdapter that owns them. The other two holders are child rows and single-row
 * sections. Child and root holders keep the object from their last bind, so a tap reports the row
 * they currently show.
 */
package com.jalberix.wialon.presentation.main.units.info

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.grouprecyclerview.GroupRecyclerAdapter

/** A section header: a tap expands or collapses it; [onExpandListener] runs after it expands. */
class SectionViewHolder(view: View, private val onExpandListener: (() -> Unit)?) :
    RecyclerView.ViewHolder(view), Bindable<Section> {

    init {
        view.setOnClickListener {
            // Taps do nothing unless the holder's own adapter is a GroupRecyclerAdapter.
            val adapter = bindingAdapter as? GroupRecyclerAdapter ?: return@setOnClickListener
            // The position check skips taps on a row that is being removed; the listener runs only
            // when toggle returns true.
            if (bindingAdapterPosition != RecyclerView.NO_POSITION && adapter.toggle(bindingAdapterPosition)) {
                onExpandListener?.invoke()
            }
        }
    }

    override fun bind(obj: Section, position: Int) {
        itemView.findViewById<TextView>(R.id.sectionTitleTextView).text = obj.title
        // A header without a value shows its child count, for example "3" for three rows.
        itemView.findViewById<TextView>(R.id.sectionValueTextView).text = obj.value ?: obj.child.size.toString()
    }
}

/** A row inside a section; a tap on an actionable row goes to the listener. */
class SectionChildViewHolder(view: View, private val onItemClickListener: OnItemClickListener<Any>) :
    RecyclerView.ViewHolder(view), Bindable<SectionChild> {
    private var item: SectionChild? = null

    init {
        // Taps on rows that are not actionable are ignored; actionable rows pass the SectionChild
        // itself to the listener.
        view.setOnClickListener { item?.takeIf { it.isActionable }?.let(onItemClickListener::onItemClick) }
    }

    override fun bind(obj: SectionChild, position: Int) {
        item = obj
        itemView.findViewById<TextView>(R.id.childNameTextView).text = obj.name
        itemView.findViewById<TextView>(R.id.childValueTextView).text = obj.value
    }
}

/** A section without children (view type 2), showing its value beside the title. */
class SectionRootViewHolder(view: View, private val onItemClickListener: OnItemClickListener<Any>) :
    RecyclerView.ViewHolder(view), Bindable<Section> {
    private var item: Section? = null

    init {
        // Every tap is passed on with the Section, with no actionable check.
        view.setOnClickListener { item?.let(onItemClickListener::onItemClick) }
    }

    override fun bind(obj: Section, position: Int) {
        item = obj
        itemView.findViewById<TextView>(R.id.rootTitleTextView).text = obj.title
        // A null value shows as empty text.
        itemView.findViewById<TextView>(R.id.rootValueTextView).text = obj.value.orEmpty()
    }
}
