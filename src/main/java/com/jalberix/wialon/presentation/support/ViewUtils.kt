package com.jalberix.wialon.presentation.support

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources

/**
 * Not attached to this parent; the caller, such as a RecyclerView, adds the view.
 */
fun ViewGroup.inflate(layoutRes: Int): View = LayoutInflater.from(context).inflate(layoutRes, this, false)

fun Context.getDimenPx(dimenRes: Int): Int = resources.getDimensionPixelSize(dimenRes)

/** True when the last layout cut the text short. */
val TextView.isEllipsized: Boolean
    get() = layout?.let { l -> (0 until l.lineCount).any { l.getEllipsisCount(it) > 0 } } ?: false

fun View.setVisibilityVisible() {
    visibility = View.VISIBLE
}

fun View.setVisibilityInvisible() {
    visibility = View.INVISIBLE
}

fun View.setVisibilityGone() {
    visibility = View.GONE
}

/** Shows the view or removes it from the layout. */
fun setVisible(visible: Boolean, view: View) {
    // GONE frees the space; use setVisibilityInvisible to keep it.
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

/** Draws a drawable resource into a bitmap of its intrinsic size; resId 0 gives an empty 1x1 bitmap. */
fun vectorDrawableToBitmap(context: Context, resId: Int): Bitmap {
    val drawable = if (resId == 0) null else AppCompatResources.getDrawable(context, resId)
    // Drawables without a size report -1, and createBitmap rejects 0, so the size falls back to 1.
    val width = drawable?.intrinsicWidth?.takeIf { it > 0 } ?: 1
    val height = drawable?.intrinsicHeight?.takeIf { it > 0 } ?: 1
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    drawable?.run {
        setBounds(0, 0, width, height)
        draw(Canvas(bitmap))
    }
    return bitmap
}
