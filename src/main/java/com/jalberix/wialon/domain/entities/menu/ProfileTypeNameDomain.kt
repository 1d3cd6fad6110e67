/*
 * Optional key, name and comment; this is not a data class, so equality is by identity.
 */
package com.jalberix.wialon.domain.entities.menu

class ProfileTypeNameDomain (
    val key: String? = null,
    val name: String? = null,
    val comment: String? = null
)
