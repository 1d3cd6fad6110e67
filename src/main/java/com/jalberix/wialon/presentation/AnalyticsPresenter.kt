package com.jalberix.wialon.presentation

/** A presenter that reports its screen to analytics. No body here, so BaseMvpPresenter's is the one. */
interface AnalyticsPresenter {
    /**
     * BaseMvpPresenter's version only writes a log line.
     */
    fun trackScreen()
}
