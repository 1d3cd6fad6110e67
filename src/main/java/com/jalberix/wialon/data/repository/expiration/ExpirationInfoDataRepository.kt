package com.jalberix.wialon.data.repository.expiration

import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.ExpirationInfoRepository

class ExpirationInfoDataRepository(
    private val localSession: SessionLocal,
    private val localSettings: AppSettingsLocal,
    private val localExpiration: ExpirationLocal,
    private val remote: ExpirationRemote,
    private val eventObservable: EventObservable
) : ExpirationInfoRepository {

    override fun getAccountExpirationTime(): Long? = load().accountExpiration

    override fun getDateOfLastAccountExpirationAlert() = localSettings.dateOfLastAccountExpirationAlert

    override fun loadLocalExpirationInfo(): Long? = load().localExpiration

    /** Reads both dates from the server into the stores; a changed account date is posted. */
    private fun load(): ExpirationLocal {
        val data = remote.getExpiration()
        val account = data.accountExpiration?.times(1000)
        val changed = localExpiration.checkedAt != 0L && account != localExpiration.accountExpiration
        localExpiration.accountExpiration = account
        localExpiration.localExpiration = data.localExpiration?.times(1000)
        localExpiration.checkedAt = data.serverTime.takeIf { it > 0 }?.times(1000) ?: System.currentTimeMillis()
        localSession.accountExpiration = account
        localSession.localExpiration = localExpiration.localExpiration
        if (changed) eventObservable.notify(Event.ACCOUNT_EXPIRATION_UPDATE)
        return localExpiration
    }
}
