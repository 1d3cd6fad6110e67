/*
 * Builds an EventsRepository for Dagger by resolving five dependencies from their providers and
 * handing them, with the RepositoriesModule instance, to that module's provider method. The
 * constructor and create only store the providers; nothing is resolved until get runs. Each get
 * call asks every provider again and calls the module method again, so this class itself never
 * holds a built repository. The static proxy is the one place that rejects a null result.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.batch.BatchRemote;
import com.jalberix.wialon.data.repository.events.EventsRemote;
import com.jalberix.wialon.data.repository.item.ItemLocal;
import com.jalberix.wialon.data.repository.item.ItemRemote;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.domain.repository.EventsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideEventsRepositoryFactory implements Factory<EventsRepository> {
  private final RepositoriesModule module;

  private final Provider<EventsRemote> eventsRemoteProvider;

  private final Provider<BatchRemote> batchRemoteProvider;

  private final Provider<ItemRemote> itemRemoteProvider;

  private final Provider<ItemLocal> itemLocalProvider;

  private final Provider<SessionLocal> sessionProvider;

  public RepositoriesModule_ProvideEventsRepositoryFactory(RepositoriesModule module,
      Provider<EventsRemote> eventsRemoteProvider, Provider<BatchRemote> batchRemoteProvider,
      Provider<ItemRemote> itemRemoteProvider, Provider<ItemLocal> itemLocalProvider,
      Provider<SessionLocal> sessionProvider) {
    this.module = module;
    this.eventsRemoteProvider = eventsRemoteProvider;
    this.batchRemoteProvider = batchRemoteProvider;
    this.itemRemoteProvider = itemRemoteProvider;
    this.itemLocalProvider = itemLocalProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public EventsRepository get() {
    return provideEventsRepository(module, eventsRemoteProvider.get(), batchRemoteProvider.get(), itemRemoteProvider.get(), itemLocalProvider.get(), sessionProvider.get());
  }

  public static RepositoriesModule_ProvideEventsRepositoryFactory create(RepositoriesModule module,
      Provider<EventsRemote> eventsRemoteProvider, Provider<BatchRemote> batchRemoteProvider,
      Provider<ItemRemote> itemRemoteProvider, Provider<ItemLocal> itemLocalProvider,
      Provider<SessionLocal> sessionProvider) {
    // Same as calling the constructor; lets wiring code build the factory without using new
    // directly.
    return new RepositoriesModule_ProvideEventsRepositoryFactory(module, eventsRemoteProvider, batchRemoteProvider, itemRemoteProvider, itemLocalProvider, sessionProvider);
  }

  /**
   * Proxies {@link RepositoriesModule#provideEventsRepository(EventsRemote, BatchRemote, ItemRemote, ItemLocal, SessionLocal)}.
   */
  public static EventsRepository provideEventsRepository(RepositoriesModule instance,
      EventsRemote eventsRemote, BatchRemote batchRemote, ItemRemote itemRemote,
      ItemLocal itemLocal, SessionLocal session) {
    // checkNotNull throws a NullPointerException carrying this message if the module method
    // returns null, so callers of get never receive null.
    return Preconditions.checkNotNull(
        instance.provideEventsRepository(eventsRemote, batchRemote, itemRemote, itemLocal, session), "Cannot return null from a non-@Nullable @Provides method");
  }
}
