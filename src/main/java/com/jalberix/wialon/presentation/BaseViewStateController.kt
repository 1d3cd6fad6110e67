/*
 * Combines a Conductor controller with Mosby's presenter and view-state handling. A lifecycle
 * listener drives it. After each view is created, bindPresenterAndState creates the presenter on
 * first use, attaches the controller as its view, and then applies a kept view state, a restored
 * one, or starts fresh. Before the view is destroyed the presenter is detached, and when the
 * controller is destroyed so is the presenter. The view state stays in memory across views, and a
 * RestorableViewState is also written to the saved bundle and read back on restore.
 */
package com.jalberix.wialon.presentation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.bluelinelabs.conductor.Controller
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.wialon.App
import com.jalberix.wialon.di.AppComponent

/**
 * Conductor controller that is its own Mosby view (it must implement V): the presenter is created once and
 * attached after every onCreateView; the view state lives with the controller, a RestorableViewState is also saved.
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseViewStateController<V : MvpView, P : MvpPresenter<V>, VS : ViewState<V>> : Controller {
    /**
     * Created once per controller, not once per view, so it survives view recreation.
     */
    lateinit var presenter: P
        private set
    /**
     * Null until the first bind. After that it is kept across views, so later binds take the
     * in-memory path.
     */
    var viewState: VS? = null
        private set
    /**
     * This bundle comes from onRestoreInstanceState; the next bind uses it once and then clears
     * it.
     */
    private var savedViewState: Bundle? = null

    /**
     * Throws if read while the controller has no activity, since activity is asserted non-null.
     */
    val component: AppComponent
        get() = (activity!!.application as App).component

    constructor() : super()
    constructor(args: Bundle) : super(args)

    init {
        addLifecycleListener(object : Controller.LifecycleListener() {
            override fun postCreateView(controller: Controller, view: View) = bindPresenterAndState()

            // presenter is not checked here because postCreateView already created it for this
            // same view.
            override fun preDestroyView(controller: Controller, view: View) = presenter.detachView()

            override fun postDestroy(controller: Controller) {
                // A controller destroyed before any view was created never made a presenter, hence
                // the check.
                if (this@BaseViewStateController::presenter.isInitialized) presenter.destroy()
            }

            // Only a RestorableViewState is written to the bundle; any other view state exists
            // only in memory.
            override fun onSaveInstanceState(controller: Controller, outState: Bundle) {
                (viewState as? RestorableViewState<V>)?.let { vs ->
                    outState.putBundle(KEY_VIEW_STATE, Bundle().also { vs.saveInstanceState(it) })
                }
            }

            override fun onRestoreInstanceState(controller: Controller, savedInstanceState: Bundle) {
                savedViewState = savedInstanceState.getBundle(KEY_VIEW_STATE)
            }
        })
    }

    abstract fun createPresenter(): P
    abstract fun createViewState(): VS
    /** Called after the first view of this controller is created and no state was kept. */
    abstract fun onNewViewStateInstance()
    /** Called after the view state was applied: true if kept in memory, false if read from a bundle. */
    abstract fun onViewStateInstanceRestored(instanceStateRetained: Boolean)
    protected abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View

    /**
     * Final so that subclasses implement the two-argument version. Conductor's saved view bundle
     * is ignored; state comes from the view state instead.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        onCreateView(inflater, container)

    fun hideKeyboard() {
        val v = view ?: return
        (v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(v.windowToken, 0)
    }

    private fun bindPresenterAndState() {
        val mvpView = this as V
        if (!this::presenter.isInitialized) presenter = createPresenter()
        presenter.attachView(mvpView)
        // A kept state wins. For example, when a view is recreated on the same controller, the
        // existing viewState is re-applied with retained = true and no bundle is read.
        viewState?.let {
            it.apply(mvpView, true)
            onViewStateInstanceRestored(true)
            return
        }
        val fresh = createViewState()
        // This is null when there is no bundle, when the fresh state is not restorable, or when
        // restoreInstanceState returns null; each case falls back to the fresh instance.
        val restored = savedViewState?.let { (fresh as? RestorableViewState<V>)?.restoreInstanceState(it) } as VS?
        savedViewState = null
        viewState = restored ?: fresh
        if (restored != null) {
            restored.apply(mvpView, false)
            onViewStateInstanceRestored(false)
        } else {
            onNewViewStateInstance()
        }
    }

    private companion object {
        const val KEY_VIEW_STATE = "BaseViewStateController.viewState"
    }
}
