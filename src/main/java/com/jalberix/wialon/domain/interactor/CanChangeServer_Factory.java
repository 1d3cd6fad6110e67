/*
 * Supplies CanChangeServer instances by taking a SettingsRepository from its provider on each get
 * and passing it to the CanChangeServer constructor; newInstance does the same with an already
 * resolved repository.
 */
package com.jalberix.wialon.domain.interactor;

import com.jalberix.wialon.domain.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CanChangeServer_Factory implements Factory<CanChangeServer> {
  private final Provider<SettingsRepository> settingsDataRepositoryProvider;

  public CanChangeServer_Factory(Provider<SettingsRepository> settingsDataRepositoryProvider) {
    this.settingsDataRepositoryProvider = settingsDataRepositoryProvider;
  }

  @Override
  public CanChangeServer get() {
    // No caching: every call constructs a new CanChangeServer.
    return newInstance(settingsDataRepositoryProvider.get());
  }

  public static CanChangeServer_Factory create(
      Provider<SettingsRepository> settingsDataRepositoryProvider) {
    return new CanChangeServer_Factory(settingsDataRepositoryProvider);
  }

  public static CanChangeServer newInstance(SettingsRepository settingsDataRepository) {
    return new CanChangeServer(settingsDataRepository);
  }
}
