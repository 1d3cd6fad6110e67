package com.jalberix.wialon.data.repository.reports

import com.jalberix.wialon.domain.entities.reports.Bindings

/** A report template; itemType is the server item type it runs on, e.g. "avl_unit". */
data class ReportTemplateDetailsData(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val itemType: String,
    val bindings: Bindings
)
