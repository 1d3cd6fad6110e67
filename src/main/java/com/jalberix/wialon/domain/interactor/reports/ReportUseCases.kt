/*
 * Report flow against the item repository. GetTemplates lists templates, GenerateReport starts a
 * report for one item and interval, CheckReport asks whether the running report is ready, and
 * GetReport fetches the file and returns its path. CheckReport and GetReport take no arguments and
 * act on the report the repository is running, so they only make sense after GenerateReport.
 */
package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.ReportTemplate
import com.jalberix.wialon.domain.repository.ItemRepository
import javax.inject.Inject

/**
 * Returns every report template from the item repository, wrapped in a Right.
 */
class GetTemplates @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<List<ReportTemplate>>() {
    override suspend fun run(): Either<Failure, List<ReportTemplate>> = itemRepository.getReportTemplates().right()
}

/** Runs a report for one item over an interval (ms); false when it has no data. */
class GenerateReport @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<Boolean>() {
    private var itemId = 0L
    private var name = ""
    /**
     * Nullable only until params is called. run asserts it with !!, so running before params
     * throws a NullPointerException.
     */
    private var template: ReportTemplate? = null
    /**
     * Interval bounds in milliseconds, passed through unchanged. For example, a one-day report
     * could use from and from + 86_400_000.
     */
    private var intervalFrom = 0L
    private var intervalTo = 0L
    private var pageOrientation = ""

    fun params(itemId: Long, name: String, template: ReportTemplate, intervalFrom: Long, intervalTo: Long,
               pageOrientation: String): GenerateReport {
        this.itemId = itemId
        this.name = name
        this.template = template
        this.intervalFrom = intervalFrom
        this.intervalTo = intervalTo
        this.pageOrientation = pageOrientation
        return this
    }

    /**
     * Right(false) means the report had no data; Right(true) means it ran.
     */
    override suspend fun run(): Either<Failure, Boolean> =
        itemRepository.executeReport(template!!, itemId, name, intervalFrom, intervalTo, pageOrientation).right()
}

/** Whether the running report is ready. */
class CheckReport @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<Boolean>() {
    override suspend fun run(): Either<Failure, Boolean> = itemRepository.isReportReady().right()
}

/** Fetches the finished report; the result is the file's path. */
class GetReport @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<String>() {
    override suspend fun run(): Either<Failure, String> = itemRepository.getReportFile().right()
}
