package com.jalberix.wialon.presentation.reports

import android.app.AlertDialog
import android.content.Context

/** Lets the user pick the page orientation of a report. */
class OrientationDialogController(private val context: Context) {

    /** Shows the choice with [current] checked; [onSelected] gets the picked orientation. */
    fun show(current: Orientation, onSelected: (Orientation) -> Unit): AlertDialog {
        val values = Orientation.values()
        return AlertDialog.Builder(context)
            .setSingleChoiceItems(values.map { it.title }.toTypedArray(), values.indexOf(current)) { dialog, which ->
                onSelected(values[which])
                dialog.dismiss()
            }
            .show()
    }

    companion object {
        /** [value] is what the server takes as the page orientation. */
        enum class Orientation(val value: String, val title: String) {
            PORTRAIT("portrait", "Portrait"),
            LANDSCAPE("landscape", "Landscape")
        }
    }
}
