package com.jalberix.wialon.initializer

/** A start-up step the Application runs once. */
interface Initializer {
    /**
     * Does its whole setup in one call; there is no teardown.
     */
    fun initialize()
}
