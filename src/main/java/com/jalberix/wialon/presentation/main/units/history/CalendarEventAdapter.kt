/*
 * Shows a row of calendar days in a RecyclerView, each as a button with styled weekday, day and
 * month text, and keeps one selected position that is highlighted and scrolled to the middle.
 * setData replaces the list, then selectDay or a click changes selectedPos, and centerCell works
 * out the centring offset, asks ItemLayoutManager to scroll there and rebinds every row. Rows read
 * selectedPos while binding, so both the selected flag and the white text styles follow it. Clicks
 * are ignored while lockScreen is true, and each accepted click reports its date to
 * OnCalendarItemClickListener.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.data.utils.ServerTime
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support.inflate
import com.jalberix.wialon.presentation.support.views.ItemLayoutManager

import kotlinx.android.extensions.LayoutContainer

class CalendarEventAdapter(
        val recyclerView: RecyclerView,
        val onClickListener: OnCalendarItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Indexed by adapter position; selectDay treats index 0 as the current day.
     */
    private var dates: List<Calendar> = listOf()
    /**
     * Starts at 0, so the first row is highlighted until selectDay or a click moves it.
     */
    private var selectedPos: Int = 0
    /**
     * While true, row clicks neither change the selection nor reach the listener.
     */
    var lockScreen = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CalendarViewHolder(parent.inflate(R.layout.item_history_date))
    }

    override fun getItemCount(): Int {
        return dates.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders that are not Bindable are left untouched.
        @Suppress("UNCHECKED_CAST")
        (holder as? Bindable<Calendar>)?.let {
            it.bind(dates[position], position)
            // Sets the row's selected state in addition to the text styling that bind picks.
            holder.itemView.isSelected = selectedPos == position
        }
    }

    /**
     * Does not notify the adapter, so rows only update on the next notify or rebind.
     */
    fun setData(dates: List<Calendar>) {
        this.dates = dates
    }

    /**
     * Negates the offset: an offset of 0 selects position 0 and -3 selects position 3. A positive
     * offset gives a negative index, which centerCell ignores and which leaves no row highlighted.
     */
    fun selectDay(offsetFromNow: Int) {
        selectedPos = -offsetFromNow
        centerCell(selectedPos)
    }

    private fun centerCell(position: Int) {

        // Out-of-range positions leave scroll and rows as they are, but selectedPos keeps the
        // value already stored.
        if (position < 0 || position >= dates.size) {
            return
        }

        val context = recyclerView.context
        val resources = context.resources

        val centerOffset = resources.getDimension(R.dimen.calendar_element_margin).toInt()
        val recyclerViewWidth = recyclerView.width
        val itemWidth = resources.getDimension(R.dimen.calendar_element_width).toInt()
        // Left edge the centred item must sit at, e.g. width 1080, item 120 and margin 8 give 540
        // - 60 - 8 = 472 pixels.
        val offset = (recyclerViewWidth / 2) - (itemWidth / 2) - centerOffset

        (recyclerView.layoutManager as ItemLayoutManager).setCenteredItemOffset(offset)
        (recyclerView.layoutManager as ItemLayoutManager)
            .smoothScrollToPosition(recyclerView, RecyclerView.State(), position)

        // Rebinds every row so that the old and new selections change style together.
        notifyDataSetChanged()
    }

    inner class CalendarViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        Bindable<Calendar>, View.OnClickListener, LayoutContainer {

        /**
         * Set in bind and handed to the listener on click, so it always holds the date last bound
         * to this row.
         */
        private lateinit var calendarDate: Calendar

        init {
            itemView.setOnClickListener(this)
        }

        override fun bind(obj: Calendar, position: Int) {

            containerView
                .findViewById<Button>(R.id.itemButton)
                .text = calendarDateFormatter(containerView.context, obj.date, position == selectedPos)

            calendarDate = obj
        }

        override fun onClick(v: View) {
            if (lockScreen) {
                return
            }

            // A holder that is no longer bound to a position cannot be selected.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }

            // Refreshes the previous row before selectedPos moves and the new row after, so both
            // redraw with the right style; centerCell then rebinds all rows anyway.
            notifyItemChanged(selectedPos)
            selectedPos = adapterPosition
            notifyItemChanged(selectedPos)
            centerCell(adapterPosition)
            onClickListener.onItemClick(calendarDate)

        }

        /**
         * Builds two lines, the weekday, then the day followed by a space and the month, each
         * piece carrying its own text appearance.
         */
        private fun calendarDateFormatter(context: Context, serverTime: ServerTime, isCurrent: Boolean): Spanned {
            val day = TimeUtils.dayFormat(serverTime.timeInMs, serverTime.timeZone)
            val month = TimeUtils.monthFormat(serverTime.timeInMs, serverTime.timeZone)
            val weekDay = TimeUtils.dayOfWeekShortFormat(serverTime.timeInMs, serverTime.timeZone)

            val calendarStyleBuilder = SpannableStringBuilder()

            // Selected rows use the white styles; the others use the black ones, with the weekday
            // at half alpha.
            val currentDayWeekStyle = if (isCurrent) R.style.Roboto11spWhite else R.style.Roboto11spBlackAlpha50
            val currentDayStyle = if (isCurrent) R.style.Roboto16spMediumWhite else R.style.Roboto16spMediumBlack
            val currentMonthStyle = if (isCurrent) R.style.Roboto13spWhite else R.style.Roboto13spBlack

            val weekDayText = SpannableString("$weekDay\n").apply {
                setSpan(TextAppearanceSpan(context, currentDayWeekStyle), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
            calendarStyleBuilder.append(weekDayText)
            val dayText = SpannableString(day).apply {
                setSpan(TextAppearanceSpan(context, currentDayStyle), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
            calendarStyleBuilder.append(dayText)
            val monthText = SpannableString(" $month").apply {
                setSpan(TextAppearanceSpan(context, currentMonthStyle), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
            calendarStyleBuilder.append(monthText)
            return calendarStyleBuilder
        }
    }
}
