package com.jalberix.wialon.local.session

import androidx.room.Dao

/** The monitoring table; monitoring ids are kept in the session prefs. */
@Dao
interface MonitoringDao
