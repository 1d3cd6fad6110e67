/*
 * Builds RootPresenter objects from thirty-four Provider sources, one per collaborator, covering
 * events, first-start flags, rate and survey dialogs, account and local expiration, settings, user
 * messages, navigation, push notifications, analytics, menu items and session items. The
 * constructor, or the static create method that wraps it, only stores the providers, and nothing
 * is resolved at that point. Each get call asks every provider for a value in one fixed order and
 * hands the results to the static newInstance, which calls the RootPresenter constructor with them
 * in that same order. Apart from the final provider references the factory holds no state, so one
 * factory can serve any number of get calls, each building a separate presenter.
 */
package com.jalberix.wialon.presentation.root;

import com.jalberix.wialon.domain.event.EventSubscriber;
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.CheckAccountExpiration;
import com.jalberix.wialon.domain.interactor.CheckRateMeDialog;
import com.jalberix.wialon.domain.interactor.CheckSurveyDialog;
import com.jalberix.wialon.domain.interactor.CheckWhatsNew;
import com.jalberix.wialon.domain.interactor.GetLaterCount;
import com.jalberix.wialon.domain.interactor.GetSurveyLaterCount;
import com.jalberix.wialon.domain.interactor.IfDeviceRootedSendAnalyticsEvent;
import com.jalberix.wialon.domain.interactor.IsFirstStart;
import com.jalberix.wialon.domain.interactor.ListenEvents;
import com.jalberix.wialon.domain.interactor.LoadSettings;
import com.jalberix.wialon.domain.interactor.NotificationsTabEnabled;
import com.jalberix.wialon.domain.interactor.SetDateOfAccountExpirationAlertShown;
import com.jalberix.wialon.domain.interactor.SetIsFirstStart;
import com.jalberix.wialon.domain.interactor.SetNeverShowRateDialog;
import com.jalberix.wialon.domain.interactor.SetNeverShowSurveyDialog;
import com.jalberix.wialon.domain.interactor.SetRateLaterDate;
import com.jalberix.wialon.domain.interactor.SetSurveyLaterDate;
import com.jalberix.wialon.domain.interactor.feedbackinfo.GetFeedbackInfo;
import com.jalberix.wialon.domain.interactor.localexpiration.GetLocalExpirationInfo;
import com.jalberix.wialon.domain.interactor.localexpiration.GetWialonLocalExpiredDate;
import com.jalberix.wialon.domain.interactor.menu.GetNavigationMenuItems;
import com.jalberix.wialon.domain.interactor.migration.MigrateSettingsIfNeeded;
import com.jalberix.wialon.domain.interactor.monitoring.UpdateSessionItems;
import com.jalberix.wialon.domain.interactor.notifications.CheckPushes;
import com.jalberix.wialon.domain.interactor.notifications.GetUnreadNotifications;
import com.jalberix.wialon.domain.interactor.notifications.RegisterPushes;
import com.jalberix.wialon.domain.interactor.notifications.UpdateFcmToken;
import com.jalberix.wialon.domain.interactor.notifications.UpdatePushes;
import com.jalberix.wialon.domain.interactor.usermessages.GetUserMessages;
import com.jalberix.wialon.domain.interactor.usermessages.SetMessageRead;
import com.jalberix.wialon.presentation.AppNavigator;
import com.jalberix.wialon.presentation.IntentNavigator;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements the dagger Factory contract for RootPresenter, so a dependency graph can keep this
 * object and call get whenever a presenter is needed. The class and all its fields are final, so
 * the set of providers cannot change after construction.
 */
public final class RootPresenter_Factory   implements Factory<RootPresenter> {
  /**
   * Providers are kept in one order: the field list, the constructor parameters, the create
   * parameters, the get arguments and the newInstance parameters all match it. Adding or removing
   * a dependency means editing all five places and the RootPresenter constructor, keeping the same
   * position in each.
   */
  private final Provider<ListenEvents> listenEventsProvider;

  private final Provider<IsFirstStart> isFirstStartProvider;

  private final Provider<CheckWhatsNew> checkWhatsNewProvider;

  private final Provider<CheckRateMeDialog> checkRateMeDialogProvider;

  private final Provider<CheckSurveyDialog> checkSurveyDialogProvider;

  private final Provider<SetRateLaterDate> setRateLaterDateProvider;

  /**
   * The field name orders its words differently from its type
   * SetDateOfAccountExpirationAlertShown, so searching for the type name will not find this field,
   * its constructor parameter or the matching newInstance parameter by name.
   */
  private final Provider<SetDateOfAccountExpirationAlertShown> setAccountExpirationAlertShownDateProvider;

  private final Provider<SetSurveyLaterDate> setSurveyLaterDateProvider;

  private final Provider<SetNeverShowRateDialog> setNeverShowRateDialogProvider;

  private final Provider<SetNeverShowSurveyDialog> setNeverShowSurveyDialogProvider;

  private final Provider<GetFeedbackInfo> getFeedbackInfoProvider;

  private final Provider<GetLaterCount> getLaterCountProvider;

  private final Provider<GetSurveyLaterCount> getSurveyLaterCountProvider;

  private final Provider<SetIsFirstStart> setIsFirstStartProvider;

  /**
   * Named subscriberProvider rather than after its type EventSubscriber; the parameters of the
   * constructor and create use the same name, and newInstance calls it subscriber.
   */
  private final Provider<EventSubscriber> subscriberProvider;

  private final Provider<CheckAccountExpiration> checkAccountExpirationProvider;

  private final Provider<LoadSettings> loadSettingsProvider;

  private final Provider<GetUserMessages> getUserMessagesProvider;

  private final Provider<AppNavigator> appNavigatorProvider;

  private final Provider<IntentNavigator> intentNavigatorProvider;

  private final Provider<SetMessageRead> setMessageReadProvider;

  private final Provider<CheckPushes> checkPushesProvider;

  private final Provider<RegisterPushes> registerPushesProvider;

  private final Provider<UpdatePushes> updatePushesProvider;

  private final Provider<UpdateFcmToken> updateFcmTokenProvider;

  private final Provider<GetWialonLocalExpiredDate> getWialonLocalExpiredDateProvider;

  private final Provider<GetUnreadNotifications> getUnreadNotificationsProvider;

  private final Provider<MigrateSettingsIfNeeded> migrateSettingsIfNeededProvider;

  private final Provider<GetLocalExpirationInfo> getLocalExpirationInfoProvider;

  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  private final Provider<IfDeviceRootedSendAnalyticsEvent> ifDeviceRootedSendAnalyticsEventProvider;

  private final Provider<GetNavigationMenuItems> getNavigationMenuItemsProvider;

  private final Provider<UpdateSessionItems> updateSessionItemsProvider;

  /**
   * Last in the shared order, so get asks this provider after all the others have already returned
   * a value.
   */
  private final Provider<NotificationsTabEnabled> notificationsTabEnabledProvider;

  /**
   * Takes one provider per RootPresenter dependency and only keeps the references without calling
   * any of them. Creating the factory therefore creates no collaborator, and a provider that could
   * not yet supply a value causes no error until get is called.
   */
  public RootPresenter_Factory(
      Provider<ListenEvents> listenEventsProvider,
      Provider<IsFirstStart> isFirstStartProvider,
      Provider<CheckWhatsNew> checkWhatsNewProvider,
      Provider<CheckRateMeDialog> checkRateMeDialogProvider,
      Provider<CheckSurveyDialog> checkSurveyDialogProvider,
      Provider<SetRateLaterDate> setRateLaterDateProvider,
      Provider<SetDateOfAccountExpirationAlertShown> setAccountExpirationAlertShownDateProvider,
      Provider<SetSurveyLaterDate> setSurveyLaterDateProvider,
      Provider<SetNeverShowRateDialog> setNeverShowRateDialogProvider,
      Provider<SetNeverShowSurveyDialog> setNeverShowSurveyDialogProvider,
      Provider<GetFeedbackInfo> getFeedbackInfoProvider,
      Provider<GetLaterCount> getLaterCountProvider,
      Provider<GetSurveyLaterCount> getSurveyLaterCountProvider,
      Provider<SetIsFirstStart> setIsFirstStartProvider,
      Provider<EventSubscriber> subscriberProvider,
      Provider<CheckAccountExpiration> checkAccountExpirationProvider,
      Provider<LoadSettings> loadSettingsProvider,
      Provider<GetUserMessages> getUserMessagesProvider,
      Provider<AppNavigator> appNavigatorProvider,
      Provider<IntentNavigator> intentNavigatorProvider,
      Provider<SetMessageRead> setMessageReadProvider,
      Provider<CheckPushes> checkPushesProvider,
      Provider<RegisterPushes> registerPushesProvider,
      Provider<UpdatePushes> updatePushesProvider,
      Provider<UpdateFcmToken> updateFcmTokenProvider,
      Provider<GetWialonLocalExpiredDate> getWialonLocalExpiredDateProvider,
      Provider<GetUnreadNotifications> getUnreadNotificationsProvider,
      Provider<MigrateSettingsIfNeeded> migrateSettingsIfNeededProvider,
      Provider<GetLocalExpirationInfo> getLocalExpirationInfoProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider,
      Provider<IfDeviceRootedSendAnalyticsEvent> ifDeviceRootedSendAnalyticsEventProvider,
      Provider<GetNavigationMenuItems> getNavigationMenuItemsProvider,
      Provider<UpdateSessionItems> updateSessionItemsProvider,
      Provider<NotificationsTabEnabled> notificationsTabEnabledProvider) {  
    // Each assignment pairs a parameter with the field of the same name. Because generic types in
    // Java are invariant and every one of the thirty-four Provider type arguments differs,
    // assigning a parameter to the wrong field is a compile error rather than a fault at run time.
    this.listenEventsProvider = listenEventsProvider;  
    this.isFirstStartProvider = isFirstStartProvider;  
    this.checkWhatsNewProvider = checkWhatsNewProvider;  
    this.checkRateMeDialogProvider = checkRateMeDialogProvider;  
    this.checkSurveyDialogProvider = checkSurveyDialogProvider;  
    this.setRateLaterDateProvider = setRateLaterDateProvider;  
    this.setAccountExpirationAlertShownDateProvider = setAccountExpirationAlertShownDateProvider;  
    this.setSurveyLaterDateProvider = setSurveyLaterDateProvider;  
    this.setNeverShowRateDialogProvider = setNeverShowRateDialogProvider;  
    this.setNeverShowSurveyDialogProvider = setNeverShowSurveyDialogProvider;  
    this.getFeedbackInfoProvider = getFeedbackInfoProvider;  
    this.getLaterCountProvider = getLaterCountProvider;  
    this.getSurveyLaterCountProvider = getSurveyLaterCountProvider;  
    this.setIsFirstStartProvider = setIsFirstStartProvider;  
    this.subscriberProvider = subscriberProvider;  
    this.checkAccountExpirationProvider = checkAccountExpirationProvider;  
    this.loadSettingsProvider = loadSettingsProvider;  
    this.getUserMessagesProvider = getUserMessagesProvider;  
    this.appNavigatorProvider = appNavigatorProvider;  
    this.intentNavigatorProvider = intentNavigatorProvider;  
    this.setMessageReadProvider = setMessageReadProvider;  
    this.checkPushesProvider = checkPushesProvider;  
    this.registerPushesProvider = registerPushesProvider;  
    this.updatePushesProvider = updatePushesProvider;  
    this.updateFcmTokenProvider = updateFcmTokenProvider;  
    this.getWialonLocalExpiredDateProvider = getWialonLocalExpiredDateProvider;  
    this.getUnreadNotificationsProvider = getUnreadNotificationsProvider;  
    this.migrateSettingsIfNeededProvider = migrateSettingsIfNeededProvider;  
    this.getLocalExpirationInfoProvider = getLocalExpirationInfoProvider;  
    this.analyticsPostEventProvider = analyticsPostEventProvider;  
    this.ifDeviceRootedSendAnalyticsEventProvider = ifDeviceRootedSendAnalyticsEventProvider;  
    this.getNavigationMenuItemsProvider = getNavigationMenuItemsProvider;  
    this.updateSessionItemsProvider = updateSessionItemsProvider;  
    // After this assignment every field is set, and nothing later reassigns them, so get sees the
    // same providers on every call.
    this.notificationsTabEnabledProvider = notificationsTabEnabledProvider;
  }

  /**
   * Resolves every dependency at call time rather than at construction, so whether two presenters
   * from this factory share a collaborator depends only on what each provider returns on repeated
   * calls, not on anything stored here.
   */
  @Override
  public RootPresenter get() {  
    // Java evaluates method arguments from left to right, so the providers are asked in field
    // order, from listenEventsProvider through notificationsTabEnabledProvider. If one of them
    // throws, the providers after it are never asked and no RootPresenter is built. Any side
    // effects that providers have when first asked therefore happen in this order. Passing the
    // results through newInstance keeps a single place in this class that calls the RootPresenter
    // constructor.
    return newInstance(listenEventsProvider.get(), isFirstStartProvider.get(), checkWhatsNewProvider.get(), checkRateMeDialogProvider.get(), checkSurveyDialogProvider.get(), setRateLaterDateProvider.get(), setAccountExpirationAlertShownDateProvider.get(), setSurveyLaterDateProvider.get(), setNeverShowRateDialogProvider.get(), setNeverShowSurveyDialogProvider.get(), getFeedbackInfoProvider.get(), getLaterCountProvider.get(), getSurveyLaterCountProvider.get(), setIsFirstStartProvider.get(), subscriberProvider.get(), checkAccountExpirationProvider.get(), loadSettingsProvider.get(), getUserMessagesProvider.get(), appNavigatorProvider.get(), intentNavigatorProvider.get(), setMessageReadProvider.get(), checkPushesProvider.get(), registerPushesProvider.get(), updatePushesProvider.get(), updateFcmTokenProvider.get(), getWialonLocalExpiredDateProvider.get(), getUnreadNotificationsProvider.get(), migrateSettingsIfNeededProvider.get(), getLocalExpirationInfoProvider.get(), analyticsPostEventProvider.get(), ifDeviceRootedSendAnalyticsEventProvider.get(), getNavigationMenuItemsProvider.get(), updateSessionItemsProvider.get(), notificationsTabEnabledProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor: it takes the same thirty-four
   * providers in the same order and returns a new factory on each call. It keeps no cache, so two
   * calls with the same providers give two separate factories that resolve their dependencies
   * independently.
   */
  public static RootPresenter_Factory create(
      Provider<ListenEvents> listenEventsProvider,
      Provider<IsFirstStart> isFirstStartProvider,
      Provider<CheckWhatsNew> checkWhatsNewProvider,
      Provider<CheckRateMeDialog> checkRateMeDialogProvider,
      Provider<CheckSurveyDialog> checkSurveyDialogProvider,
      Provider<SetRateLaterDate> setRateLaterDateProvider,
      Provider<SetDateOfAccountExpirationAlertShown> setAccountExpirationAlertShownDateProvider,
      Provider<SetSurveyLaterDate> setSurveyLaterDateProvider,
      Provider<SetNeverShowRateDialog> setNeverShowRateDialogProvider,
      Provider<SetNeverShowSurveyDialog> setNeverShowSurveyDialogProvider,
      Provider<GetFeedbackInfo> getFeedbackInfoProvider,
      Provider<GetLaterCount> getLaterCountProvider,
      Provider<GetSurveyLaterCount> getSurveyLaterCountProvider,
      Provider<SetIsFirstStart> setIsFirstStartProvider,
      Provider<EventSubscriber> subscriberProvider,
      Provider<CheckAccountExpiration> checkAccountExpirationProvider,
      Provider<LoadSettings> loadSettingsProvider,
      Provider<GetUserMessages> getUserMessagesProvider,
      Provider<AppNavigator> appNavigatorProvider,
      Provider<IntentNavigator> intentNavigatorProvider,
      Provider<SetMessageRead> setMessageReadProvider,
      Provider<CheckPushes> checkPushesProvider,
      Provider<RegisterPushes> registerPushesProvider,
      Provider<UpdatePushes> updatePushesProvider,
      Provider<UpdateFcmToken> updateFcmTokenProvider,
      Provider<GetWialonLocalExpiredDate> getWialonLocalExpiredDateProvider,
      Provider<GetUnreadNotifications> getUnreadNotificationsProvider,
      Provider<MigrateSettingsIfNeeded> migrateSettingsIfNeededProvider,
      Provider<GetLocalExpirationInfo> getLocalExpirationInfoProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider,
      Provider<IfDeviceRootedSendAnalyticsEvent> ifDeviceRootedSendAnalyticsEventProvider,
      Provider<GetNavigationMenuItems> getNavigationMenuItemsProvider,
      Provider<UpdateSessionItems> updateSessionItemsProvider,
      Provider<NotificationsTabEnabled> notificationsTabEnabledProvider) {  
    // Forwards every parameter unchanged and in declaration order; no provider is called here
    // either.
    return new RootPresenter_Factory(listenEventsProvider, isFirstStartProvider, checkWhatsNewProvider, checkRateMeDialogProvider, checkSurveyDialogProvider, setRateLaterDateProvider, setAccountExpirationAlertShownDateProvider, setSurveyLaterDateProvider, setNeverShowRateDialogProvider, setNeverShowSurveyDialogProvider, getFeedbackInfoProvider, getLaterCountProvider, getSurveyLaterCountProvider, setIsFirstStartProvider, subscriberProvider, checkAccountExpirationProvider, loadSettingsProvider, getUserMessagesProvider, appNavigatorProvider, intentNavigatorProvider, setMessageReadProvider, checkPushesProvider, registerPushesProvider, updatePushesProvider, updateFcmTokenProvider, getWialonLocalExpiredDateProvider, getUnreadNotificationsProvider, migrateSettingsIfNeededProvider, getLocalExpirationInfoProvider, analyticsPostEventProvider, ifDeviceRootedSendAnalyticsEventProvider, getNavigationMenuItemsProvider, updateSessionItemsProvider, notificationsTabEnabledProvider);
  }

  /**
   * Builds a RootPresenter directly from collaborators that are already resolved, without going
   * through any provider. get calls it once all providers have returned a value, and code that
   * already holds the thirty-four objects can call it without creating a factory at all.
   */
  public static RootPresenter newInstance(ListenEvents listenEvents, IsFirstStart isFirstStart,
      CheckWhatsNew checkWhatsNew, CheckRateMeDialog checkRateMeDialog,
      CheckSurveyDialog checkSurveyDialog, SetRateLaterDate setRateLaterDate,
      SetDateOfAccountExpirationAlertShown setAccountExpirationAlertShownDate,
      SetSurveyLaterDate setSurveyLaterDate, SetNeverShowRateDialog setNeverShowRateDialog,
      SetNeverShowSurveyDialog setNeverShowSurveyDialog, GetFeedbackInfo getFeedbackInfo,
      GetLaterCount getLaterCount, GetSurveyLaterCount getSurveyLaterCount,
      SetIsFirstStart setIsFirstStart, EventSubscriber subscriber,
      CheckAccountExpiration checkAccountExpiration, LoadSettings loadSettings,
      GetUserMessages getUserMessages, AppNavigator appNavigator, IntentNavigator intentNavigator,
      SetMessageRead setMessageRead, CheckPushes checkPushes, RegisterPushes registerPushes,
      UpdatePushes updatePushes, UpdateFcmToken updateFcmToken,
      GetWialonLocalExpiredDate getWialonLocalExpiredDate,
      GetUnreadNotifications getUnreadNotifications,
      MigrateSettingsIfNeeded migrateSettingsIfNeeded,
      GetLocalExpirationInfo getLocalExpirationInfo, AnalyticsPostEvent analyticsPostEvent,
      IfDeviceRootedSendAnalyticsEvent ifDeviceRootedSendAnalyticsEvent,
      GetNavigationMenuItems getNavigationMenuItems, UpdateSessionItems updateSessionItems,
      NotificationsTabEnabled notificationsTabEnabled) {  
    // The argument order here must match the parameter order of the RootPresenter constructor,
    // since the values are passed by position. Each argument reaches the constructor exactly as it
    // was received, with no checks, defaults or conversions in between.
    return new RootPresenter(listenEvents, isFirstStart, checkWhatsNew, checkRateMeDialog, checkSurveyDialog, setRateLaterDate, setAccountExpirationAlertShownDate, setSurveyLaterDate, setNeverShowRateDialog, setNeverShowSurveyDialog, getFeedbackInfo, getLaterCount, getSurveyLaterCount, setIsFirstStart, subscriber, checkAccountExpiration, loadSettings, getUserMessages, appNavigator, intentNavigator, setMessageRead, checkPushes, registerPushes, updatePushes, updateFcmToken, getWialonLocalExpiredDate, getUnreadNotifications, migrateSettingsIfNeeded, getLocalExpirationInfo, analyticsPostEvent, ifDeviceRootedSendAnalyticsEvent, getNavigationMenuItems, updateSessionItems, notificationsTabEnabled);
  }
}
