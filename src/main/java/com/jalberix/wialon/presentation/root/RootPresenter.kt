/*
 * Drives the root screen from the presenter side. Attaching a view subscribes to event-bus
 * updates, loads the tab menu, migrates settings before loading them, and starts the start-up
 * checks. Those checks reach the view only through onResult, so failed use cases are dropped
 * without a message. A push check branches on the returned PushesState into registering, updating,
 * or a duplicate-device prompt. Event polling runs on a main-looper handler and is governed by
 * pollPeriod: the two start methods set it, and destroy sets it to -1. The rate or survey dialog
 * is offered at most once per presenter, and each answer is stored and posted as an analytics
 * event.
 */
package com.jalberix.wialon.presentation.root

import android.os.Handler
import android.os.Looper
import com.jalberix.wialon.BuildConfig
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.PushesState
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.*
import com.jalberix.wialon.domain.interactor.feedbackinfo.GetFeedbackInfo
import com.jalberix.wialon.domain.interactor.localexpiration.GetLocalExpirationInfo
import com.jalberix.wialon.domain.interactor.localexpiration.GetWialonLocalExpiredDate
import com.jalberix.wialon.domain.interactor.menu.GetNavigationMenuItems
import com.jalberix.wialon.domain.interactor.migration.MigrateSettingsIfNeeded
import com.jalberix.wialon.domain.interactor.monitoring.UpdateSessionItems
import com.jalberix.wialon.domain.interactor.notifications.CheckPushes
import com.jalberix.wialon.domain.interactor.notifications.GetUnreadNotifications
import com.jalberix.wialon.domain.interactor.notifications.RegisterPushes
import com.jalberix.wialon.domain.interactor.notifications.UpdateFcmToken
import com.jalberix.wialon.domain.interactor.notifications.UpdatePushes
import com.jalberix.wialon.domain.interactor.usermessages.GetUserMessages
import com.jalberix.wialon.domain.interactor.usermessages.SetMessageRead
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.IntentNavigator
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.root.RootContract.ContractView
import javax.inject.Inject

/** The root screen: tabs, badges, start-up alerts and dialogs, push registration, event polling. */
class RootPresenter @Inject constructor(
    private val listenEvents: ListenEvents,
    private val isFirstStart: IsFirstStart,
    private val checkWhatsNew: CheckWhatsNew,
    private val checkRateMeDialog: CheckRateMeDialog,
    private val checkSurveyDialog: CheckSurveyDialog,
    private val setRateLaterDate: SetRateLaterDate,
    private val setAccountExpirationAlertShownDate: SetDateOfAccountExpirationAlertShown,
    private val setSurveyLaterDate: SetSurveyLaterDate,
    private val setNeverShowRateDialog: SetNeverShowRateDialog,
    private val setNeverShowSurveyDialog: SetNeverShowSurveyDialog,
    private val getFeedbackInfo: GetFeedbackInfo,
    private val getLaterCount: GetLaterCount,
    private val getSurveyLaterCount: GetSurveyLaterCount,
    private val setIsFirstStart: SetIsFirstStart,
    subscriber: EventSubscriber,
    private val checkAccountExpiration: CheckAccountExpiration,
    private val loadSettings: LoadSettings,
    private val getUserMessages: GetUserMessages,
    @Suppress("UNUSED_PARAMETER") appNavigator: AppNavigator,
    private val intentNavigator: IntentNavigator,
    private val setMessageRead: SetMessageRead,
    private val checkPushesUseCase: CheckPushes,
    private val registerPushesUseCase: RegisterPushes,
    private val updatePushesUseCase: UpdatePushes,
    @Suppress("UNUSED_PARAMETER") updateFcmToken: UpdateFcmToken,
    private val getWialonLocalExpiredDate: GetWialonLocalExpiredDate,
    private val getUnreadNotifications: GetUnreadNotifications,
    private val migrateSettingsIfNeeded: MigrateSettingsIfNeeded,
    private val getLocalExpirationInfo: GetLocalExpirationInfo,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val ifDeviceRootedSendAnalyticsEvent: IfDeviceRootedSendAnalyticsEvent,
    private val getNavigationMenuItems: GetNavigationMenuItems,
    private val updateSessionItems: UpdateSessionItems,
    private val notificationsTabEnabled: NotificationsTabEnabled
) : BaseMvpPresenter<ContractView>(subscriber), RootContract.Presenter {

    // Bound to the main looper, so the poll runnable and its re-posting run on the UI thread.
    private val handler = Handler(Looper.getMainLooper())
    // Zero means polling was never started, a positive value is the delay between polls in
    // milliseconds, and -1 means the presenter was destroyed.
    private var pollPeriod = 0L
    // Stays true for the life of this presenter, so only the first tab click of a session can
    // trigger a dialog check.
    private var dialogsChecked = false

    // The next poll is queued only once listenEvents calls back, so the gap between polls is the
    // period plus the time the request takes.
    private val poll = object : Runnable {
        override fun run() {
            listenEvents.execute {
                // A period of zero (not started) or -1 (destroyed) ends the chain here instead of
                // queuing another poll.
                if (pollPeriod > 0) {
                    // Drops any poll already queued, for example by schedulePolls while a request
                    // was in flight, so at most one poll stays pending.
                    handler.removeCallbacks(this)
                    handler.postDelayed(this, pollPeriod)
                }
            }
        }
    }

    /** Runs the use case and hands a successful result to the view, if one is attached. */
    private fun <T> UseCase<T>.onResult(action: ContractView.(T) -> Unit) =
        execute { result -> result.either({}, { value -> ifViewAttached { action(value) } }) }

    override fun onViewAttached() {
        // A new server session tracks nothing yet.
        setOnSessionRestored { updateSessionItems.execute() }
        // Refreshes the notifications badge whenever this event arrives, not only on attach.
        subscribe(Event.NOTIFICATIONS_UPDATE) { showUnreadNotifications() }
        subscribe(Event.ACCOUNT_EXPIRATION_UPDATE) { showAccountExpiration() }
        subscribe(Event.REPORT_SHOWN) { ifViewAttached { onReportReady() } }
        // Selecting tab 0 right after setMenu makes the first menu entry the starting tab.
        getNavigationMenuItems.onResult { setMenu(it.toPresentation()); selectTab(0) }
        // Settings are loaded only after the migration calls back, so loadSettings and the checks
        // below read migrated values.
        migrateSettingsIfNeeded.execute {
            loadSettings.execute()
            checkWhatsNew.onResult { if (it) showSettingsBadge() }
            // The flag is cleared on the first run and left alone when reading it fails.
            isFirstStart.execute { first -> first.either({}, { if (it) setIsFirstStart.params(false).execute() }) }
        }
        ifDeviceRootedSendAnalyticsEvent.execute()
        showUnreadNotifications()
        showUserMessages()
        showAccountExpiration()
        // Fresh licence data first; the alert then shows at most once a day.
        getLocalExpirationInfo.params().execute {
            // The alert text is the second value of the returned pair, and an error shows nothing.
            getWialonLocalExpiredDate.execute { result -> result.either({}, { showLocalExpiredAlert(it.second) }) }
        }
    }

    // Any count above zero shows the badge, while zero hides it.
    private fun showUnreadNotifications() =
        getUnreadNotifications.onResult { if (it > 0) showNotificationsBadge() else hideNotificationsBadge() }

    // With one message the single alert appears; with more, only the first is shown in the
    // multiple-messages form; an empty list shows nothing.
    private fun showUserMessages() = getUserMessages.onResult { messages ->
        messages.firstOrNull()?.let { if (messages.size == 1) showSingleNewMessageAlert(it) else showMultipleNewMessagesAlert(it) }
    }

    private fun showAccountExpiration() = checkAccountExpiration.onResult { showAccountExpirationAlert(it) }

    // Marks the alert as shown even when no view is attached to display it.
    override fun showLocalExpiredAlert(message: String) {
        ifViewAttached { showLocalExpiredAlert(message) }
        getLocalExpirationInfo.params(markAlertShown = true).execute()
    }

    override fun checkPushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        // A failure to read the setting counts as disabled, so no push check is made.
        notificationsTabEnabled.execute { enabled ->
            if (enabled.either({ false }, { it })) {
                checkPushesUseCase.params(currentAppName, currentAppId, currentDevice).execute { result ->
                    when (result.either({ null }, { it })) {
                        PushesState.NOT_REGISTERED -> registerPushes(currentAppName, currentAppId, currentDevice)
                        PushesState.TOKEN_CHANGED -> updatePushes(currentAppName, currentAppId, currentDevice)
                        // The user must choose what to do about a registration held by another
                        // device.
                        PushesState.OTHER_DEVICE -> ifViewAttached { requestAvoidDuplication() }
                        else -> {}
                    }
                }
            }
        }
    }

    override fun registerPushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        // The notification prompt appears only after registration succeeds.
        registerPushesUseCase.params(currentAppName, currentAppId, currentDevice).onResult { requestEnablingNotification() }
    }

    override fun updatePushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        // The result is not checked.
        updatePushesUseCase.params(currentAppName, currentAppId, currentDevice).execute()
    }

    /** Tracks the session's items, then polls the server's events every few seconds. */
    override fun startRegularAvailableEventsUpdate() {
        // Polling starts inside the use case's callback, whose result is ignored, so a 5 s cadence
        // begins once the session items are updated.
        updateSessionItems.execute { schedulePolls(REGULAR_PERIOD) }
    }

    /** While the screen is away, polls go on at a slower pace until the presenter ends. */
    override fun startBackgroundAvailableEventsUpdate() = schedulePolls(BACKGROUND_PERIOD)

    // Posting right away makes a change of period take effect at once. For example, moving from 60
    // 000 to 5 000 polls now instead of after up to a minute.
    private fun schedulePolls(period: Long) {
        // Once destroy has set -1, later calls are ignored and polling cannot restart.
        if (pollPeriod < 0) return
        pollPeriod = period
        handler.removeCallbacks(poll)
        handler.post(poll)
    }

    override fun onReportsTabClicked() = ifViewAttached { hideReportsBadge() }

    /** The first tab the user picks asks for a rating, or else for the survey, when they are due. */
    override fun onAnyTabClicked() {
        if (dialogsChecked) return
        dialogsChecked = true
        // A rate check that fails counts as not due and falls through to the survey check.
        checkRateMeDialog.execute { rate ->
            if (rate.either({ false }, { it })) ifViewAttached { showRateMeDialog() }
            else checkSurveyDialog.onResult { if (it) showSurveyDialog() }
        }
    }

    // Rating is final: the dialog is never shown again.
    override fun onRateClicked() {
        neverShowRate("rate")
        ifViewAttached { showSystemRateDialog() }
    }

    override fun onRateLaterClicked() {
        setRateLaterDate.execute()
        // The number of "later" answers so far is reported as the value of later_count.
        getLaterCount.execute { it.either({}, { count -> postEvent("rate_dialog", "later_count", "$count") }) }
    }

    // Also stops the rate dialog for good.
    override fun onNoThanksClicked() = neverShowRate("no_thanks")

    override fun onNeedsWorkClicked() {
        neverShowRate("needs_work")
        ifViewAttached { showFeedbackDialog() }
    }

    // The email is sent only when the feedback info loads, and it appends user, app, OS, device
    // and server details after the user's text; a missing user email becomes empty.
    override fun onNeedsWorkSubmitted(text: String) {
        getFeedbackInfo.execute { result ->
            result.either({}, { info ->
                intentNavigator.sendEmail(BuildConfig.FEEDBACK_EMAIL, "Feedback, ${info.appVersion}", text + "\n\n" +
                        "User: ${info.userName} ${info.userEmail.orEmpty()}\nApp: ${info.appVersion}\n" +
                        "OS: ${info.osVersion}\nDevice: ${info.device}\nServer: ${info.serverUrl}")
            })
        }
    }

    // Only marks the message read; unlike onShowAllClicked, it does not query for more.
    override fun onAlertMessageOkClicked(messageId: Int) {
        setMessageRead.params(messageId).execute()
    }

    /** Marks the message read and shows the next unread one. */
    override fun onShowAllClicked(messageId: Int) {
        // The query runs in the callback so the message just marked read is no longer returned.
        setMessageRead.params(messageId).execute { showUserMessages() }
    }

    override fun onAccountExpirationAlertMessageOkClicked() {
        setAccountExpirationAlertShownDate.execute()
    }

    override fun onSurveyLaterClicked() {
        setSurveyLaterDate.execute()
        getSurveyLaterCount.execute { it.either({}, { count -> postEvent("survey_dialog", "later_count", "$count") }) }
    }

    // Both survey answers disable the dialog for good; only the posted answer differs.
    override fun onSurveyNoClicked() {
        setNeverShowSurveyDialog.params(true).execute()
        postEvent("survey_dialog", "answer", "no")
    }

    override fun onSurveyOkClicked(url: String) {
        setNeverShowSurveyDialog.params(true).execute()
        postEvent("survey_dialog", "answer", "ok")
        intentNavigator.openUrl(url)
    }

    // Every final answer to the rate dialog goes through here, so the flag and the analytics event
    // stay in step.
    private fun neverShowRate(answer: String) {
        setNeverShowRateDialog.params(true).execute()
        postEvent("rate_dialog", "answer", answer)
    }

    private fun postEvent(name: String, param: String, value: String) =
        analyticsPostEvent.params(AnalyticsEvent(name, param, value)).execute()

    // Setting -1 before removing callbacks means a poll whose request is still in flight sees a
    // non-positive period and does not re-post itself.
    override fun destroy() {
        pollPeriod = -1
        handler.removeCallbacks(poll)
        super.destroy()
    }

    companion object {
        /**
         * Poll periods in milliseconds: 5 s while the screen is in use and 1 min in the
         * background.
         */
        const val REGULAR_PERIOD = 5_000L
        const val BACKGROUND_PERIOD = 60_000L
    }
}
