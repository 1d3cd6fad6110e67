package com.jalberix.wialon.local.command

import androidx.room.Dao

/** The commands table; nothing reads or writes it yet. */
@Dao
interface CommandDao
