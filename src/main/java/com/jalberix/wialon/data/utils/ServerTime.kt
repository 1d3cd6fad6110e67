/*
 * Lets data-layer code use the domain ServerTime type under this package.
 */
package com.jalberix.wialon.data.utils

typealias ServerTime = com.jalberix.wialon.domain.entities.ServerTime
