package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view for item icons. No network image loader is part of this app, so the default drawable
 * stands for the icon whether or not a url is given.
 */
class IconImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** Shows [defaultDrawable] at [size] x [size] pixels. */
    @Suppress("UNUSED_PARAMETER")
    fun setUrlWithDefaultDrawable(url: String?, defaultDrawable: Int, size: Int) {
        // Sizes only a view that already has layout params; reassigning them requests a new
        // layout.
        layoutParams?.let {
            it.width = size
            it.height = size
            layoutParams = it
        }
        scaleType = ScaleType.FIT_CENTER
        setImageResource(defaultDrawable)
    }
}
