/*
 * Builds the navigation menu from the session's items. Hidden items are dropped, and the reports
 * and notifications entries also need their local feature flags on. Every other key passes on
 * visibility alone.
 */
package com.jalberix.wialon.domain.interactor.menu

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.data.Features
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

/** The session's visible tabs; reports and notifications only when those features are on. */
class GetNavigationMenuItems @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<List<NavigationMenuItem>>() {
    override suspend fun run(): Either<Failure, List<NavigationMenuItem>> =
        sessionRepository.getNavigationMenuItems().filter {
            // isVisible is checked first, so a hidden item is dropped without reading any flag.
            // For example, a visible REPORTS item with showReportsLocal false is removed, while a
            // visible item with any other key stays.
            it.isVisible && when (it.key) {
                NavigationMenuItem.REPORTS -> Features.showReportsLocal
                NavigationMenuItem.NOTIFICATIONS -> Features.notificationsTabEnabledLocal
                else -> true
            }
        }.right()
}
