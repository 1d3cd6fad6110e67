/*
 * Dagger module whose @Provides methods build the events, expiration-message and history
 * repositories from their remote and local sources and return them as the domain repository
 * interfaces. AppComponent calls these methods through the module's factory classes with Provider
 * lambdas in the parameter order declared here, so changing a parameter list changes what those
 * calls must pass.
 */
package com.jalberix.wialon.di.module

import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.data.repository.events.EventsDataRepository
import com.jalberix.wialon.data.repository.events.EventsRemote
import com.jalberix.wialon.data.repository.expiration.ExpirationInfoDataRepository
import com.jalberix.wialon.data.repository.expiration.ExpirationLocal
import com.jalberix.wialon.data.repository.expiration.ExpirationRemote
import com.jalberix.wialon.data.repository.history.HistoryDataRepository
import com.jalberix.wialon.data.repository.history.HistoryRemote
import com.jalberix.wialon.data.repository.item.ItemLocal
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.EventsRepository
import com.jalberix.wialon.domain.repository.ExpirationInfoRepository
import com.jalberix.wialon.domain.repository.HistoryRepository
import dagger.Module
import dagger.Provides

@Module
class RepositoriesModule {

    /**
     * Passes the five sources to EventsDataRepository in the order they arrive.
     */
    @Provides
    fun provideEventsRepository(eventsRemote: EventsRemote, batchRemote: BatchRemote, itemRemote: ItemRemote,
                                itemLocal: ItemLocal, session: SessionLocal): EventsRepository =
        EventsDataRepository(eventsRemote, batchRemote, itemRemote, itemLocal, session)

    /**
     * AppComponent supplies its EventBus as the EventObservable, so this repository works with the
     * app-wide bus.
     */
    @Provides
    fun provideExpirationMessageRepository(localSession: SessionLocal, localSettings: AppSettingsLocal,
                                           localExpirationMessage: ExpirationLocal, remoteExpirationMessage: ExpirationRemote,
                                           eventObservable: EventObservable): ExpirationInfoRepository =
        ExpirationInfoDataRepository(localSession, localSettings, localExpirationMessage, remoteExpirationMessage, eventObservable)

    /** The committed factory fixes these parameters; the day's events need only the history service. */
    @Provides
    fun provideHistoryRepository(eventsRemote: EventsRemote, historyRemote: HistoryRemote, itemLocal: ItemLocal,
                                 session: SessionLocal, appSettingsLocal: AppSettingsLocal): HistoryRepository =
        HistoryDataRepository(historyRemote)
}
