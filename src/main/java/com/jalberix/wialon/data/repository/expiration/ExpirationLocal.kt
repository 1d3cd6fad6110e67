package com.jalberix.wialon.data.repository.expiration

import android.content.Context
import com.jalberix.wialon.data.repository.PrefsStore

/** The last expiration dates read from the server (ms), in prefs "expiration". */
class ExpirationLocal(context: Context) : PrefsStore(context, "expiration") {
    /**
     * Null when the server had no date. Storing null removes the key, so the value reads null
     * again.
     */
    var accountExpiration: Long? by pref<Long?>(null)
    var localExpiration: Long? by pref<Long?>(null)
    /** Server time of the last read, 0 never. */
    var checkedAt: Long by pref(0L)
}
