/*
 * Supplies an ExpirationInfoRepository through Dagger. It pulls a session store, an app settings
 * store, local and remote expiration sources and an EventObservable from providers, then passes
 * them to the module's provideExpirationMessageRepository. Providers are stored at construction
 * and read only inside get, once per call, so each get makes a fresh module call with freshly
 * requested dependencies. The static proxy can also be called directly with ready-made objects,
 * which skips the providers entirely.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.application.AppSettingsLocal;
import com.jalberix.wialon.data.repository.expiration.ExpirationLocal;
import com.jalberix.wialon.data.repository.expiration.ExpirationRemote;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.repository.ExpirationInfoRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideExpirationMessageRepositoryFactory implements Factory<ExpirationInfoRepository> {
  private final RepositoriesModule module;

  private final Provider<SessionLocal> sessionLocalProvider;

  private final Provider<AppSettingsLocal> appSettingsLocalProvider;

  private final Provider<ExpirationLocal> expirationLocalProvider;

  private final Provider<ExpirationRemote> expirationRemoteProvider;

  private final Provider<EventObservable> eventObservableProvider;

  public RepositoriesModule_ProvideExpirationMessageRepositoryFactory(RepositoriesModule module,
      Provider<SessionLocal> sessionLocalProvider, Provider<AppSettingsLocal> appSettingsLocalProvider,
      Provider<ExpirationLocal> expirationLocalProvider, Provider<ExpirationRemote> expirationRemoteProvider,
      Provider<EventObservable> eventObservableProvider) {
    this.module = module;
    this.sessionLocalProvider = sessionLocalProvider;
    this.appSettingsLocalProvider = appSettingsLocalProvider;
    this.expirationLocalProvider = expirationLocalProvider;
    this.expirationRemoteProvider = expirationRemoteProvider;
    this.eventObservableProvider = eventObservableProvider;
  }

  @Override
  public ExpirationInfoRepository get() {
    // Each provider's get is invoked here, in the order the proxy declares its parameters, and
    // none is called earlier, so creating the factory never touches the dependencies.
    return provideExpirationMessageRepository(module, sessionLocalProvider.get(), appSettingsLocalProvider.get(), expirationLocalProvider.get(), expirationRemoteProvider.get(), eventObservableProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor; it performs no checks on the providers
   * passed in.
   */
  public static RepositoriesModule_ProvideExpirationMessageRepositoryFactory create(RepositoriesModule module,
      Provider<SessionLocal> sessionLocalProvider, Provider<AppSettingsLocal> appSettingsLocalProvider,
      Provider<ExpirationLocal> expirationLocalProvider, Provider<ExpirationRemote> expirationRemoteProvider,
      Provider<EventObservable> eventObservableProvider) {
    return new RepositoriesModule_ProvideExpirationMessageRepositoryFactory(module, sessionLocalProvider, appSettingsLocalProvider, expirationLocalProvider, expirationRemoteProvider, eventObservableProvider);
  }

  /**
   * Proxies {@link RepositoriesModule#provideExpirationMessageRepository(SessionLocal, AppSettingsLocal, ExpirationLocal, ExpirationRemote, EventObservable)}.
   */
  public static ExpirationInfoRepository provideExpirationMessageRepository(
      RepositoriesModule instance, SessionLocal localSession, AppSettingsLocal localSettings,
      ExpirationLocal localExpirationMessage, ExpirationRemote remoteExpirationMessage,
      EventObservable eventObservable) {
    // The module method's return value is checked here; a null triggers a NullPointerException
    // with the given message instead of being handed back.
    return Preconditions.checkNotNull(
        instance.provideExpirationMessageRepository(localSession, localSettings, localExpirationMessage, remoteExpirationMessage, eventObservable), "Cannot return null from a non-@Nullable @Provides method");
  }
}
