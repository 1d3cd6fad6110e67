// Stands in for the Google Maps view (the maps SDK is not served here): it only places marker bitmaps
// by position, scaled so that all markers fit its bounds; no tiles, camera or gestures.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

class MapView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private class Marker(val view: ImageView, val lat: Double, val lon: Double)

    private val markers = mutableListOf<Marker>()

    /**
     * The real MapView has no addMarker; markers there go through the GoogleMap from getMapAsync.
     */
    fun addMarker(lat: Double, lon: Double, bitmap: Bitmap) {
        val view = ImageView(context).apply { setImageBitmap(bitmap) }
        markers += Marker(view, lat, lon)
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun clear() {
        markers.clear()
        removeAllViews()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val minLat = markers.minOfOrNull { it.lat } ?: return
        val maxLat = markers.maxOf { it.lat }
        val minLon = markers.minOf { it.lon }
        val maxLon = markers.maxOf { it.lon }
        for (m in markers) {
            val w = m.view.measuredWidth
            val h = m.view.measuredHeight
            val x = if (maxLon > minLon) ((m.lon - minLon) / (maxLon - minLon) * (width - w)).toInt() else (width - w) / 2
            val y = if (maxLat > minLat) ((maxLat - m.lat) / (maxLat - minLat) * (height - h)).toInt() else (height - h) / 2
            m.view.layout(x, y, x + w, y + h)
        }
    }
}
