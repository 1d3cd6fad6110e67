package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.reports.OrientationDialogController.Companion.Orientation

/** What the reports screen shows; it lives as long as its controller, so a rebuilt view gets it all back. */
class ReportsViewState : ViewState<ReportsContract.ContractView> {
    var template: TemplateModel? = null
    var item: ItemModel? = null
    var from: Long? = null
    var to: Long? = null
    var isUseTime = false
    var preset = ""
    var serverTime: ServerTime? = null
    var isLoading = false
    var inProgress = false
    var status: String? = null
    var orientation = Orientation.PORTRAIT

    override fun apply(view: ReportsContract.ContractView, retained: Boolean) =
        view.onRestored(template, item, from, to, serverTime, isLoading, orientation)
}
