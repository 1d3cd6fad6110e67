package com.jalberix.wialon.presentation.root

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel

/** The tabs, the selected one and the tab keys showing a badge, re-applied to a rebuilt view. */
class RootViewState : ViewState<RootContract.ContractView> {
    var menu: List<NavigationMenuItemModel> = emptyList()
    var tab = 0
    /**
     * Keys are NavigationMenuItem constants, and only NOTIFICATIONS, REPORTS and SETTINGS are
     * re-applied.
     */
    val badges = mutableSetOf<String>()

    override fun apply(view: RootContract.ContractView, retained: Boolean) {
        view.setMenu(menu)
        // Applied after setMenu, so the index refers to the new menu.
        view.selectTab(tab)
        if (NavigationMenuItem.NOTIFICATIONS in badges) view.showNotificationsBadge()
        if (NavigationMenuItem.REPORTS in badges) view.showReportsBadge()
        if (NavigationMenuItem.SETTINGS in badges) view.showSettingsBadge()
    }
}
