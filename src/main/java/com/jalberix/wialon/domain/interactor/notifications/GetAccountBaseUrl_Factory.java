/*
 * Builds GetAccountBaseUrl instances for Dagger injection: get() pulls a SettingsRepository from
 * the stored provider and passes it to newInstance, which calls the constructor.
 */
package com.jalberix.wialon.domain.interactor.notifications;

import com.jalberix.wialon.domain.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetAccountBaseUrl_Factory implements Factory<GetAccountBaseUrl> {
  private final Provider<SettingsRepository> settingsDataRepositoryProvider;

  public GetAccountBaseUrl_Factory(Provider<SettingsRepository> settingsDataRepositoryProvider) {
    this.settingsDataRepositoryProvider = settingsDataRepositoryProvider;
  }

  @Override
  public GetAccountBaseUrl get() {
    // The provider is resolved on every call rather than once in the constructor, so each get()
    // returns a new GetAccountBaseUrl.
    return newInstance(settingsDataRepositoryProvider.get());
  }

  public static GetAccountBaseUrl_Factory create(
      Provider<SettingsRepository> settingsDataRepositoryProvider) {
    return new GetAccountBaseUrl_Factory(settingsDataRepositoryProvider);
  }

  public static GetAccountBaseUrl newInstance(SettingsRepository settingsDataRepository) {
    return new GetAccountBaseUrl(settingsDataRepository);
  }
}
