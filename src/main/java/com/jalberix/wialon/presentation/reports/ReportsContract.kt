/*
 * Defines the MVP contract for the reports screen. The presenter chooses the template and item,
 * gets the server time, runs and checks a report and opens its file, then pushes progress,
 * selections, time bounds and failures to the view. onRestored gives the view the whole screen
 * state in one call.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class ReportsContract {

    interface ContractView : BaseMvpView {
        fun showProgress()
        fun hideProgress()
        fun selectTemplate(template: TemplateModel?)
        fun selectItem(itemModel: ItemModel?)
        fun resetButtons()
        fun showNoItem(itemType: ItemType?)
        fun showReport(filePath: String?)
        fun loading()
        fun setFromTime(time: Long, isUseTime: Boolean)
        fun setToTime(time: Long, isUseTime: Boolean)
        /**
         * Nullable arguments stand for choices not made yet; isLoading tells the view whether a
         * report is still running.
         */
        fun onRestored(currentTemplate: TemplateModel?,
                       currentItem: ItemModel?,
                       intervalFrom: Long?,
                       intervalTo: Long?,
                       serverTime: ServerTime?,
                       isLoading: Boolean,
                       orientation: OrientationDialogController.Companion.Orientation)
        fun showNoData()
        fun showAccessDeniedFailure()
        fun setServerTime(time: ServerTime?)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        /**
         * isRestored defaults to false, so plain calls act as a fresh load.
         */
        fun getServerTime(unitId: Long?, groupId: Long?, isRestored: Boolean = false)
        fun selectRelevantTemplateAndItem(unitId: Long?, groupId: Long?, isRestored: Boolean)
        fun reselectItem(currentTemplate: TemplateModel, selectedItem: ItemModel?)
        /**
         * timePreset has a default but pageOrientation, which comes after it, does not, so a
         * caller that omits timePreset must pass pageOrientation by name.
         */
        fun executeReport(itemId: Long,
                          name: String,
                          template: TemplateModel,
                          intervalFrom: Long,
                          intervalTo: Long,
                          serverTime: ServerTime,
                          timePreset: String = "",
                          pageOrientation: String)
        fun checkReport()
        fun showReport(filePath: String)
        fun setSelectedTemplate(template: TemplateModel?)

    }
}
