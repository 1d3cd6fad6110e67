/*
 * Defines the contract between a notification-settings screen and its presenter. The presenter is
 * bound to a ContractView through MvpPresenter and takes user actions such as loading data,
 * creating templates and toggling them. It reports results back through the view's callbacks.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class NotificationSettingsContract {

    /**
     * The presenter calls these to push results to the screen; accessDenied and hasAccess are the
     * two outcomes of an access check.
     */
    interface ContractView : BaseMvpView {
        fun accessDenied()
        fun hasAccess()
        fun onMeasureLoaded(measureStringId: Int)
        fun setNotificationTemplates(notifications: List<NotificationsTemplatesItemModel>)
        fun setNotificationTemplatesEnabled(isChecked: Boolean, notificationId: Long, resourceId: Long)
        fun onGeoFencesLoaded(geoFences: List<GeoFenceDomainEntity>)
        fun notificationCreated()
        fun onRestored()
    }

    /**
     * Because this also extends AnalyticsPresenter, an implementation must provide that
     * interface's members as well as these actions.
     */
    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun loadData()
        fun createNewTemplate(notificationsTemplatesItemModel: NotificationsTemplatesItemModel)
        fun setNotificationEnable(notification: NotificationsTemplatesItemModel, checked: Boolean)
        fun getNotificationsTemplates()
        fun showEditScreen(notification: NotificationsTemplatesItemModel)
        fun checkPushes(currentAppName: String, currentAppId: String, currentDevice: String)
    }
}
