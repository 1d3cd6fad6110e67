/*
 * Supplies UpdateFcmMessage objects to Dagger: create() wraps a NotificationRepository provider,
 * and each get() asks that provider for a repository and hands it to newInstance.
 */
package com.jalberix.wialon.domain.interactor.notifications;

import com.jalberix.wialon.domain.repository.NotificationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateFcmMessage_Factory implements Factory<UpdateFcmMessage> {
  private final Provider<NotificationRepository> repositoryProvider;

  public UpdateFcmMessage_Factory(Provider<NotificationRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public UpdateFcmMessage get() {
    return newInstance(repositoryProvider.get());
  }

  public static UpdateFcmMessage_Factory create(
      Provider<NotificationRepository> repositoryProvider) {
    return new UpdateFcmMessage_Factory(repositoryProvider);
  }

  /**
   * Static path that skips the provider, for callers that already hold a repository instance.
   */
  public static UpdateFcmMessage newInstance(NotificationRepository repository) {
    return new UpdateFcmMessage(repository);
  }
}
