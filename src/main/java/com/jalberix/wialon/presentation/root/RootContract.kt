/*
 * Defines the MVP contract for the root screen. Presenter receives view lifecycle and user
 * actions, such as tab clicks, rating, feedback, survey and alert-dismiss events, along with push
 * registration calls and event-update scheduling. ContractView exposes the UI operations the
 * presenter drives in return: badges, dialogs, alerts, the menu and tab selection. Presenter
 * extends Mosby's MvpPresenter typed to ContractView, so it attaches to a view of that type.
 */
package com.jalberix.wialon.presentation.root

import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface RootContract {
    interface Presenter : MvpPresenter<ContractView> {

        fun showLocalExpiredAlert(message: String)

        /**
         * The three push methods take the same app name, app id and device arguments, so callers
         * pass one consistent set whether checking, registering or updating.
         */
        fun checkPushes(currentAppName: String, currentAppId: String, currentDevice: String)

        fun registerPushes(currentAppName: String, currentAppId: String, currentDevice: String)

        fun updatePushes(currentAppName: String, currentAppId: String, currentDevice: String)

        fun onViewAttached()
        fun startRegularAvailableEventsUpdate()
        fun startBackgroundAvailableEventsUpdate()

        fun onReportsTabClicked()

        fun onAnyTabClicked()

        fun onRateClicked()

        fun onRateLaterClicked()

        fun onNoThanksClicked()

        fun onNeedsWorkClicked()

        fun onNeedsWorkSubmitted(text: String)

        fun onAlertMessageOkClicked(messageId: Int)

        fun onShowAllClicked(messageId: Int)

        fun onAccountExpirationAlertMessageOkClicked()

        fun onSurveyLaterClicked()

        fun onSurveyNoClicked()

        fun onSurveyOkClicked(url: String)
    }

    /**
     * Implemented by the root view. Every method here is a command issued by the presenter and
     * returns nothing.
     */
    interface ContractView : BaseMvpView {
        fun showNotificationsBadge()

        fun hideNotificationsBadge()

        fun showReportsBadge()

        fun hideReportsBadge()

        fun showSettingsBadge()

        fun hideSettingsBadge()

        fun showRateMeDialog()

        fun showSystemRateDialog()

        fun showFeedbackDialog()

        fun showLocalExpiredAlert(dateOfExpiration: String)

        fun showSingleNewMessageAlert(userMessage: UserMessage)

        fun showMultipleNewMessagesAlert(userMessage: UserMessage)

        fun showAccountExpirationAlert(daysLeft: Int)

        fun setMenu(items: List<NavigationMenuItemModel>)

        fun selectTab(tab: Int)

        fun showNotificationsScreen(notificationName: String)

        fun requestEnablingNotification()

        fun requestAvoidDuplication()

        fun onReportReady()

        fun showSurveyDialog()
    }
}
