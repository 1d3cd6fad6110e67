package com.jalberix.wialon.presentation.notifications

/** A notification template row; a template is identified by [id] together with [resourceId]. */
data class NotificationsTemplatesItemModel(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val type: String?,
    var isEnabled: Boolean
)
