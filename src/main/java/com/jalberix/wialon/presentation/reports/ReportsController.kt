package com.jalberix.wialon.presentation.reports

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.reports.OrientationDialogController.Companion.Orientation
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support.setVisible
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The Reports tab: template, item, interval and page orientation, then Execute runs the report and opens it. */
class ReportsController : BaseViewStateController<ReportsContract.ContractView, ReportsPresenter, ReportsViewState>(),
    ReportsContract.ContractView, ItemsController.ItemsListener {

    private val state = ReportsViewState()

    override fun createPresenter() = component.getReportsPresenter()

    override fun createViewState() = state

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_reports, container, false)
        view.findViewById<Button>(R.id.templateButton).setOnClickListener { chooseTemplate(it.context) }
        view.findViewById<Button>(R.id.itemButton).setOnClickListener {
            state.template?.let { router.pushController(RouterTransaction.with(ItemsController(state.item, it, this))) }
        }
        PRESETS.forEach { (id, preset) -> view.findViewById<Button>(id).setOnClickListener { applyPreset(preset) } }
        view.findViewById<Button>(R.id.orientationButton).setOnClickListener {
            OrientationDialogController(it.context).show(state.orientation) { orientation ->
                state.orientation = orientation
                render()
            }
        }
        view.findViewById<Button>(R.id.executeButton).setOnClickListener { execute() }
        return view
    }

    override fun onNewViewStateInstance() {
        presenter.trackScreen()
        showProgress()
        presenter.getServerTime(null, null)
    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {}

    private fun chooseTemplate(context: Context) {
        val templates = presenter.reportTemplates.orEmpty()
        if (templates.isEmpty()) return
        AlertDialog.Builder(context).setTitle(R.string.reports_template)
            .setItems(templates.map { it.name }.toTypedArray()) { _, which ->
                val template = templates[which]
                // An item of another kind does not fit the new template: the presenter picks one
                val item = state.item?.takeIf { it.itemType == template.itemType }
                state.template = template
                state.item = item
                state.status = null
                render()
                presenter.reselectItem(template, item)
            }
            .show()
    }

    /** Presets run from the start of a day in the server's zone to the end of a day (to = start of a later day - 1 s). */
    private fun applyPreset(preset: String) {
        val time = state.serverTime ?: return
        val (fromDaysBack, toDaysBack) = when (preset) {
            YESTERDAY -> 1 to 0
            WEEK -> 6 to -1
            else -> 0 to -1
        }
        state.preset = preset
        setFromTime(TimeUtils.dayStart(time, -fromDaysBack).timeInMs, false)
        setToTime(TimeUtils.dayStart(time, -toDaysBack).timeInMs - 1000, false)
    }

    private fun execute() {
        val template = state.template ?: return
        val item = state.item ?: return
        val time = state.serverTime ?: return
        val from = state.from ?: return
        val to = state.to ?: return
        state.isLoading = true
        state.status = null
        render()
        presenter.executeReport(item.id, "${template.name} ${item.name}", template, from, to, time, state.preset,
            state.orientation.value)
    }

    override fun itemChanged(currentItem: ItemModel) {
        selectItem(currentItem)
    }

    override fun showProgress() {
        state.inProgress = true
        render()
    }

    override fun hideProgress() {
        state.inProgress = false
        render()
    }

    override fun selectTemplate(template: TemplateModel?) {
        state.template = template
        presenter.setSelectedTemplate(template)
        render()
    }

    override fun selectItem(itemModel: ItemModel?) {
        state.item = itemModel
        state.status = null
        render()
    }

    override fun resetButtons() {
        state.template = null
        state.item = null
        showStatus(resources!!.getString(R.string.reports_no_templates))
    }

    override fun showNoItem(itemType: ItemType?) {
        state.item = null
        val kind = when (itemType) {
            ItemType.GROUPS -> R.string.group
            ItemType.GEOFENCES -> R.string.geofences
            ItemType.GEOFENCES_GROUPS -> R.string.geofences_groups
            else -> R.string.reports_object
        }
        showStatus(resources!!.getString(R.string.reports_no_item, resources!!.getString(kind).lowercase()))
    }

    override fun showReport(filePath: String?) {
        state.isLoading = false
        showStatus(null)
        filePath?.let { presenter.showReport(it) }
    }

    override fun loading() {
        state.isLoading = true
        showStatus(resources!!.getString(R.string.reports_loading))
    }

    override fun setFromTime(time: Long, isUseTime: Boolean) {
        state.from = time
        state.isUseTime = isUseTime
        render()
    }

    override fun setToTime(time: Long, isUseTime: Boolean) {
        state.to = time
        state.isUseTime = isUseTime
        render()
    }

    override fun onRestored(currentTemplate: TemplateModel?, currentItem: ItemModel?, intervalFrom: Long?, intervalTo: Long?,
                            serverTime: ServerTime?, isLoading: Boolean, orientation: Orientation) {
        state.template = currentTemplate
        state.item = currentItem
        state.from = intervalFrom
        state.to = intervalTo
        state.serverTime = serverTime
        state.isLoading = isLoading
        state.orientation = orientation
        render()
    }

    override fun showNoData() {
        state.isLoading = false
        state.inProgress = false
        showStatus(resources!!.getString(R.string.reports_no_data))
    }

    override fun showAccessDeniedFailure() {
        state.isLoading = false
        state.inProgress = false
        showStatus(resources!!.getString(R.string.reports_access_denied))
    }

    override fun setServerTime(time: ServerTime?) {
        state.serverTime = time
        if (state.from == null) applyPreset(TODAY)
    }

    private fun showStatus(text: String?) {
        state.status = text
        render()
    }

    private fun render() {
        val v = view ?: return
        v.findViewById<Button>(R.id.templateButton).text = state.template?.name ?: v.context.getString(R.string.reports_template)
        v.findViewById<Button>(R.id.itemButton).apply {
            text = state.item?.name.orEmpty()
            // Not while a report runs: its result only reaches an attached view
            isEnabled = state.template != null && !state.isLoading
        }
        v.findViewById<TextView>(R.id.intervalTextView).text = state.from?.let { from ->
            val format = SimpleDateFormat(if (state.isUseTime) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd", Locale.getDefault())
            state.serverTime?.let { format.timeZone = it.timeZone }
            v.context.getString(R.string.reports_interval, format.format(Date(from)), format.format(Date(state.to ?: from)))
        }.orEmpty()
        v.findViewById<Button>(R.id.orientationButton).text = state.orientation.title
        v.findViewById<Button>(R.id.executeButton).isEnabled =
            !state.isLoading && state.template != null && state.item != null && state.from != null
        setVisible(state.inProgress || state.isLoading, v.findViewById<ProgressBar>(R.id.progressBar))
        v.findViewById<TextView>(R.id.statusTextView).text = state.status.orEmpty()
    }

    private companion object {
        const val TODAY = "today"
        const val YESTERDAY = "yesterday"
        const val WEEK = "week"
        val PRESETS = listOf(R.id.todayButton to TODAY, R.id.yesterdayButton to YESTERDAY, R.id.weekButton to WEEK)
    }
}
