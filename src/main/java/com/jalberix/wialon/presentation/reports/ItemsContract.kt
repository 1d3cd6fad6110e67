package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.presentation.BaseMvpView

/** The report item picker. */
interface ItemsContract {
    interface ContractView : BaseMvpView {
        fun onItemsLoaded(items: List<ItemModel>)
        fun onFailure()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun loadItems(selectedTemplate: TemplateModel?)
    }
}
