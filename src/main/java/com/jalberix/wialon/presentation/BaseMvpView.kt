package com.jalberix.wialon.presentation

import com.hannesdorfmann.mosby3.mvp.MvpView

/** Common base of the screens' view contracts. */
interface BaseMvpView : MvpView
