/*
 * Wires the app's object graph by hand: local stores and the event bus are made when the component
 * is built, while the database, API client, remote sources and repositories are made lazily, once,
 * and then shared. Use-case functions and presenter getters build new objects on every call. The
 * API client reads the server URL and session id through lambdas, and when the session is lost it
 * calls restoreSession, which logs in again with the stored token. Some repositories and use cases
 * are built through their Dagger factory classes, fed with Provider lambdas, rather than by a
 * running Dagger component.
 */
package com.jalberix.wialon.di

import android.content.Context
import com.jalberix.wialon.data.repository.analytics.AnalyticsDataRepository
import com.jalberix.wialon.data.repository.application.AppSettingsDataRepository
import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.auth.AuthDataRepository
import com.jalberix.wialon.data.repository.expiration.ExpirationLocal
import com.jalberix.wialon.data.repository.geofence.GeoFenceDataRepository
import com.jalberix.wialon.data.repository.item.ItemDataRepository
import com.jalberix.wialon.data.repository.item.ItemLocal
import com.jalberix.wialon.data.repository.notifications.NotificationDataRepository
import com.jalberix.wialon.data.repository.session.SessionDataRepository
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.repository.settings.SettingsDataRepository
import com.jalberix.wialon.di.module.RepositoriesModule
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideEventsRepositoryFactory
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideExpirationMessageRepositoryFactory
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideHistoryRepositoryFactory
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventBus
import com.jalberix.wialon.domain.interactor.*
import com.jalberix.wialon.domain.interactor.feedbackinfo.GetFeedbackInfo
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFences
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesGroups
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesWithVisibility_Factory
import com.jalberix.wialon.domain.interactor.history.GetUnitEvents
import com.jalberix.wialon.domain.interactor.localexpiration.GetLocalExpirationInfo
import com.jalberix.wialon.domain.interactor.localexpiration.GetWialonLocalExpiredDate
import com.jalberix.wialon.domain.interactor.login.Login
import com.jalberix.wialon.domain.interactor.menu.GetNavigationMenuItems
import com.jalberix.wialon.domain.interactor.migration.MigrateSettingsIfNeeded
import com.jalberix.wialon.domain.interactor.monitoring.UpdateSessionItems
import com.jalberix.wialon.domain.interactor.notifications.*
import com.jalberix.wialon.domain.interactor.reports.*
import com.jalberix.wialon.domain.interactor.usermessages.GetUserMessages
import com.jalberix.wialon.domain.interactor.usermessages.SetMessageRead
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.NotificationRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.domain.repository.SettingsRepository
import com.jalberix.wialon.initializer.FeaturesInitializer
import com.jalberix.wialon.initializer.Initializer
import com.jalberix.wialon.local.database.buildDatabase
import com.jalberix.wialon.presentation.Navigator
import com.jalberix.wialon.presentation.login.LoginPresenter
import com.jalberix.wialon.presentation.main.units.info.UnitInfoPresenter
import com.jalberix.wialon.presentation.reports.ItemsPresenter
import com.jalberix.wialon.presentation.reports.ReportsPresenter
import com.jalberix.wialon.presentation.root.RootPresenter
import com.jalberix.wialon.presentation.root.RootPresenter_Factory
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.source.*
import javax.inject.Provider

/** The object graph, by hand; use cases keep their params, so each consumer gets its own. */
class AppComponent(val context: Context) {

    /**
     * One bus for the app: presenters, the expiration repository and restoreSession all get this
     * instance, so an event sent by one reaches the others.
     */
    val eventBus = EventBus()
    val initializers: List<Initializer> = listOf(FeaturesInitializer())

    // Local sources and the database
    val database by lazy { buildDatabase(context) }
    /**
     * Built eagerly and shared: the settings repository, the API client's sid lambda and several
     * repositories use this one instance, so a sid stored by login is what that lambda returns
     * afterwards.
     */
    val sessionLocal = SessionLocal(context)
    val appSettingsLocal = AppSettingsLocal(context)
    val expirationLocal = ExpirationLocal(context)
    /**
     * Lazy because it needs the database, which is itself lazy.
     */
    val itemLocal by lazy { ItemLocal(database) }

    /**
     * Lazy; it is created on first use, which at the latest is when the API client's base URL
     * lambda first runs.
     */
    val settingsRepository by lazy { SettingsDataRepository(context, sessionLocal, database) }

    // Remote sources
    val api by lazy {
        // URL and sid are passed as lambdas rather than values, so each call of them returns the
        // currently stored setting without rebuilding the client; onSessionLost hands the client
        // restoreSession.
        ApiClient(baseUrl = { settingsRepository.getServerUrl() }, sid = { sessionLocal.sid }).apply { onSessionLost = ::restoreSession }
    }
    /**
     * Every remote source wraps the same lazily built ApiClient and, being private, is reached
     * only through the repositories below.
     */
    private val sessionRemote by lazy { SessionRemoteImpl(api) }
    private val itemRemote by lazy { ItemRemoteImpl(api) }
    private val eventsRemote by lazy { EventsRemoteImpl(api) }
    private val batchRemote by lazy { BatchRemoteImpl(api) }
    private val historyRemote by lazy { HistoryRemoteImpl(api) }
    private val expirationRemote by lazy { ExpirationRemoteImpl(api) }
    private val reportsRemote by lazy { ReportsRemoteImpl(api) }
    private val geoFenceRemote by lazy { GeoFenceRemoteImpl(api) }
    private val notificationRemote by lazy { NotificationRemoteImpl(api) }
    private val userMessagesRemote by lazy { UserMessagesRemoteImpl(api) }

    // Repositories
    val sessionRepository: SessionRepository by lazy {
        // The session repository shares sessionLocal and settingsRepository with the rest of the
        // graph, so its writes are seen by the API client's lambdas.
        SessionDataRepository(sessionRemote, sessionLocal, appSettingsLocal, settingsRepository)
    }
    val appSettingsRepository: AppSettingsRepository by lazy { AppSettingsDataRepository(appSettingsLocal) }
    val geoFenceRepository by lazy { GeoFenceDataRepository(geoFenceRemote, database) }
    val itemRepository: ItemRepository by lazy {
        ItemDataRepository(context, itemRemote, eventsRemote, reportsRemote, itemLocal, sessionLocal)
    }
    val notificationRepository: NotificationRepository by lazy {
        NotificationDataRepository(notificationRemote, userMessagesRemote, sessionLocal, database)
    }
    val analyticsRepository by lazy { AnalyticsDataRepository() }
    val authRepository by lazy { AuthDataRepository(sessionRemote) }
    /**
     * One module instance serves all three factories below; its provide methods keep no state.
     */
    private val module = RepositoriesModule()
    /**
     * create wraps the dependencies in Providers and get() calls the module's provide method;
     * inside lazy this runs once, so every user gets the same repository.
     */
    val eventsRepository by lazy {
        RepositoriesModule_ProvideEventsRepositoryFactory.create(module, Provider { eventsRemote }, Provider { batchRemote },
            Provider { itemRemote }, Provider { itemLocal }, Provider { sessionLocal }).get()
    }
    val expirationInfoRepository by lazy {
        RepositoriesModule_ProvideExpirationMessageRepositoryFactory.create(module, Provider { sessionLocal },
            Provider { appSettingsLocal }, Provider { expirationLocal }, Provider { expirationRemote }, Provider { eventBus }).get()
    }
    /**
     * All five providers are passed because the factory takes them, but the module builds the
     * repository from the history remote alone.
     */
    val historyRepository by lazy {
        RepositoriesModule_ProvideHistoryRepositoryFactory.create(module, Provider { eventsRemote }, Provider { historyRemote },
            Provider { itemLocal }, Provider { sessionLocal }, Provider { appSettingsLocal }).get()
    }

    val navigator by lazy { Navigator(settingsRepository) }

    // Use cases
    fun canChangeServer() = CanChangeServer_Factory.create(Provider { settingsRepository }).get()
    fun getGeoFencesWithVisibility() =
        GetGeoFencesWithVisibility_Factory.create(Provider { geoFenceRepository }, Provider { sessionRepository }).get()
    fun getAccountBaseUrl() = GetAccountBaseUrl_Factory.create(Provider { settingsRepository }).get()
    fun updateFcmMessage() = UpdateFcmMessage_Factory.create(Provider { notificationRepository }).get()
    fun updateFcmToken() = UpdateFcmToken(appSettingsRepository)
    fun createNotification() = CreateNotification(notificationRepository, analyticsRepository)
    fun login() = Login(authRepository, sessionRepository)
    fun searchUnits() = SearchUnits(itemRepository)
    fun getUnitEvents() = GetUnitEvents(historyRepository)
    fun loadSettings() = LoadSettings(settingsRepository)

    // Presenters
    val loginPresenter: LoginPresenter
        get() = LoginPresenter(login(), canChangeServer(), sessionRepository, settingsRepository, navigator)

    /**
     * A new presenter per call, sharing repositories with all other presenters.
     */
    fun getItemsPresenter() = ItemsPresenter(searchUnits(), SearchGroups(itemRepository), GetTemplates(itemRepository),
        GetGeoFencesGroups(geoFenceRepository), GetGeoFences(geoFenceRepository))

    fun getReportsPresenter() = ReportsPresenter(eventBus, GetServerTimeWithZone(sessionRepository), GenerateReport(itemRepository),
        GetTemplates(itemRepository), GetItemsForReports(itemRepository, geoFenceRepository), GetReport(itemRepository),
        navigator, CheckReport(itemRepository), AnalyticsPostEvent(analyticsRepository), eventBus,
        AnalyticsTrackScreen(analyticsRepository))

    fun getUnitInfoPresenter() = UnitInfoPresenter(eventBus, GetUnitWithState(itemRepository), UpdateSensorsInfo(itemRepository),
        GetHardwareType(itemRepository), UnitInfoInitialization(itemRepository), AnalyticsTrackScreen(analyticsRepository),
        AnalyticsPostEvent(analyticsRepository))

    /**
     * Each argument is a Provider lambda, so its use case is constructed only when get() is called
     * on it; loadSettings() and updateFcmToken() reuse the use-case functions above.
     */
    fun getRootPresenter(): RootPresenter = RootPresenter_Factory.create(
        Provider { ListenEvents(eventsRepository, eventBus) },
        Provider { IsFirstStart(appSettingsRepository) },
        Provider { CheckWhatsNew(appSettingsRepository) },
        Provider { CheckRateMeDialog(appSettingsRepository) },
        Provider { CheckSurveyDialog(appSettingsRepository) },
        Provider { SetRateLaterDate(appSettingsRepository) },
        Provider { SetDateOfAccountExpirationAlertShown(appSettingsRepository, sessionRepository) },
        Provider { SetSurveyLaterDate(appSettingsRepository) },
        Provider { SetNeverShowRateDialog(appSettingsRepository) },
        Provider { SetNeverShowSurveyDialog(appSettingsRepository) },
        Provider { GetFeedbackInfo(sessionRepository, appSettingsRepository, settingsRepository) },
        Provider { GetLaterCount(appSettingsRepository, sessionRepository) },
        Provider { GetSurveyLaterCount(appSettingsRepository, sessionRepository) },
        Provider { SetIsFirstStart(appSettingsRepository) },
        Provider { eventBus },
        Provider { CheckAccountExpiration(expirationInfoRepository, sessionRepository) },
        Provider { loadSettings() },
        Provider { GetUserMessages(notificationRepository) },
        Provider { navigator },
        Provider { navigator },
        Provider { SetMessageRead(notificationRepository) },
        Provider { CheckPushes(notificationRepository, appSettingsRepository) },
        Provider { RegisterPushes(notificationRepository, appSettingsRepository) },
        Provider { UpdatePushes(notificationRepository, appSettingsRepository) },
        Provider { updateFcmToken() },
        Provider { GetWialonLocalExpiredDate(sessionRepository) },
        Provider { GetUnreadNotifications(notificationRepository) },
        Provider { MigrateSettingsIfNeeded(appSettingsRepository) },
        Provider { GetLocalExpirationInfo(expirationInfoRepository, sessionRepository) },
        Provider { AnalyticsPostEvent(analyticsRepository) },
        Provider { IfDeviceRootedSendAnalyticsEvent(appSettingsRepository, analyticsRepository) },
        Provider { GetNavigationMenuItems(sessionRepository) },
        Provider { UpdateSessionItems(eventsRepository) },
        Provider { NotificationsTabEnabled() }
    ).get()

    /** Logs in again with the stored token and tells the screens, which then reload. */
    private fun restoreSession(): Boolean {
        // The return inside ifEmpty leaves restoreSession with false when no token is stored, so
        // no login is attempted.
        val token = sessionRepository.getToken().ifEmpty { return false }
        // runCatching turns any failure of the login into false; SESSION_RESTORED is sent only
        // after a successful login, which has already stored the new sid.
        return runCatching { sessionRepository.login(token) }.isSuccess.also { if (it) eventBus.notify(Event.SESSION_RESTORED) }
    }
}
