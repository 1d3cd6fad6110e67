/*
 * Serves the account and local expiration dates by fetching them from the server on every call. It
 * copies them, in ms, into both the expiration store and the session. A change in the account date
 * since an earlier read posts ACCOUNT_EXPIRATION_UPDATE. The date of the last expiration alert
 * comes from app settings instead.
 */
package com.jalberix.wialon.data.repository.expiration

import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.ExpirationInfoRepository

class ExpirationInfoDataRepository(
    private val localSession: SessionLocal,
    private val localSettings: AppSettingsLocal,
    private val expirationLocal: ExpirationLocal,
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
        // A checkedAt of 0 means there was no earlier read, so the first load never posts. The
        // comparison runs before the new value is written.
        val changed = expirationLocal.checkedAt != 0L && account != expirationLocal.accountExpiration
        expirationLocal.accountExpiration = account
        expirationLocal.localExpiration = data.localExpiration?.times(1000)
        // Uses the device clock when the server sends no positive time.
        expirationLocal.checkedAt = data.serverTime.takeIf { it > 0 }?.times(1000) ?: System.currentTimeMillis()
        localSession.accountExpiration = account
        localSession.localExpiration = expirationLocal.localExpiration
        // The event is posted only after both stores and the session hold the new dates.
        if (changed) eventObservable.notify(Event.ACCOUNT_EXPIRATION_UPDATE)
        return expirationLocal
    }
}
