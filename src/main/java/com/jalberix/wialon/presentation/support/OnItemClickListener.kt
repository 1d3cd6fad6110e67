/*
 * A callback that receives the item a user tapped.
 */
package com.jalberix.wialon.presentation.support

interface OnItemClickListener<T> {
    fun onItemClick(item: T)
}
