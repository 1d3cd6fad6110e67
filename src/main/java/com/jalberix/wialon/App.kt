package com.jalberix.wialon

import android.app.Application
import com.jalberix.wialon.di.AppComponent

/** Builds the object graph once and runs the start-up initializers. */
class App : Application() {

    lateinit var component: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        // Built before the initializers run, since they are read from it.
        component = AppComponent(this)
        // Runs in list order.
        component.initializers.forEach { it.initialize() }
    }
}
