package com.jalberix.wialon.presentation.reports

import android.os.Handler
import android.os.Looper
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.ReportTemplate
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.e
import com.jalberix.wialon.presentation.mapper.toPresentation

// Callbacks of ReportsPresenter's use cases. A failure goes to processErrors while a view is attached.

private fun ReportsPresenter.fail(failure: Failure) = ifViewAttached { processErrors(it, failure) }

/** Analytics results matter to no one; a failure is only logged. */
open class AnalyticsResultHandler(private val what: String) : (Either<Failure, Unit>) -> Unit {
    override fun invoke(result: Either<Failure, Unit>) {
        result.either({ e("$what failed: $it") }, {})
    }
}

object TrackScreenHandler : AnalyticsResultHandler("track screen")
object ReportTypeEventHandler : AnalyticsResultHandler("report_type event")
object ExecuteEventHandler : AnalyticsResultHandler("path_report_execute event")
object IntervalDaysEventHandler : AnalyticsResultHandler("report_interval_days event")
object IntervalPresetEventHandler : AnalyticsResultHandler("report_interval_preset event")

/** The server took the report: show loading and start polling; a refused report has no data. */
class ExecuteReportHandler(private val presenter: ReportsPresenter) : (Either<Failure, Boolean>) -> Unit {
    override fun invoke(result: Either<Failure, Boolean>) {
        result.either(presenter::fail) { started ->
            if (started) {
                presenter.ifViewAttached { it.loading() }
                presenter.checkReport()
            } else {
                presenter.fail(Failure.UnknownFailure)
            }
        }
    }
}

/** Ready: fetch the file; not yet: ask again after [POLL_DELAY_MS]. */
class CheckReportHandler(private val presenter: ReportsPresenter) : (Either<Failure, Boolean>) -> Unit {
    override fun invoke(result: Either<Failure, Boolean>) {
        result.either(presenter::fail) { ready ->
            if (ready) presenter.getReport()
            else Handler(Looper.getMainLooper()).postDelayed({ presenter.checkReport() }, POLL_DELAY_MS)
        }
    }

    companion object {
        const val POLL_DELAY_MS = 500L
    }
}

/** The file is there: the view leaves its loading state and opens it through the presenter (directly without a view). */
class GetReportHandler(private val presenter: ReportsPresenter) : (Either<Failure, String>) -> Unit {
    override fun invoke(result: Either<Failure, String>) {
        result.either(presenter::fail) { path ->
            var shown = false
            presenter.ifViewAttached { shown = true; it.showReport(path) }
            if (!shown) presenter.showReport(path)
        }
    }
}

/** With the server time known, the items and templates load. */
class GetServerTimeHandler(
    private val presenter: ReportsPresenter,
    private val isRestored: Boolean,
    private val unitId: Long?,
    private val groupId: Long?
) : (Either<Failure, ServerTime>) -> Unit {
    override fun invoke(result: Either<Failure, ServerTime>) {
        result.either(presenter::fail) { time ->
            presenter.ifViewAttached { it.setServerTime(time) }
            presenter.getAll(unitId, groupId, isRestored)
        }
    }
}

/** Items for reports failed to load. */
class GetAllErrorHandler(private val presenter: ReportsPresenter) : (Failure) -> Unit {
    override fun invoke(failure: Failure) {
        presenter.ifViewAttached { it.hideProgress() }
        presenter.fail(failure)
    }
}

/**
 * Templates changed on the server: keep the selected template (with its new bindings) if it still
 * exists, else select as on a fresh start.
 */
class RefreshTemplatesHandler(private val presenter: ReportsPresenter) : (Either<Failure, List<ReportTemplate>>) -> Unit {
    override fun invoke(result: Either<Failure, List<ReportTemplate>>) {
        result.either({ e("templates refresh failed: $it") }) { list ->
            val templates = list.toPresentation()
            presenter.reportTemplates = templates
            val selected = presenter.templateSelected
            val kept = templates.firstOrNull { it.id == selected?.id && it.resourceId == selected.resourceId }
            if (kept != null) {
                presenter.setSelectedTemplate(kept)
                presenter.ifViewAttached { it.selectTemplate(kept) }
            } else {
                presenter.setSelectedTemplate(null)
                presenter.selectRelevantTemplateAndItem(null, null, false)
            }
        }
    }
}

class SelectTemplateAction(private val template: TemplateModel) : MvpBasePresenter.ViewAction<ReportsContract.ContractView> {
    override fun run(view: ReportsContract.ContractView) = view.selectTemplate(template)
}

/** Every one of [templates] fits the item; the view can show one, so the first is selected. */
class SelectTemplatesAction(private val templates: List<TemplateModel>) : MvpBasePresenter.ViewAction<ReportsContract.ContractView> {
    override fun run(view: ReportsContract.ContractView) = view.selectTemplate(templates.firstOrNull())
}
