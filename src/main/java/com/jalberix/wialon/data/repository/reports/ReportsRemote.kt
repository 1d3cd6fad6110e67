package com.jalberix.wialon.data.repository.reports

import java.io.File

interface ReportsRemote {
    fun getTemplates(): List<ReportTemplateDetailsData>
    /** Runs a report over [from, to] (Unix seconds); returns its row count (0 = no data). */
    fun executeReport(resourceId: Long, templateId: Long, itemId: Long, from: Long, to: Long, orientation: String): Int
    /**
     * Checked after executeReport; getReportResult reads whatever report was executed last.
     */
    fun isReportReady(): Boolean
    /** Saves the last report into dir and returns the file path. */
    fun getReportResult(dir: File): String
}
