/*
 * Wraps a single EditText in a LinearLayout and forwards its text to one listener after every
 * edit.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout

/** A one-line search field that reports every change of its text. */
class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnSearchQueryListener {
        fun onQueryTextChanged(query: String)
    }

    /**
     * Public so callers can reach the field directly, for focus or setting text.
     */
    val editText = EditText(context).apply {
        setSingleLine()
        // The hint uses a platform string resource, so it needs no app resource.
        setHint(android.R.string.search_go)
    }
    /**
     * Only one listener is held; a later setOnSearchQueryListener call replaces it.
     */
    private var listener: OnSearchQueryListener? = null

    init {
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Fires after typed and programmatic changes alike, passing an empty string when
                // the text is null.
                listener?.onQueryTextChanged(s?.toString().orEmpty())
            }
        })
    }

    fun setOnSearchQueryListener(listener: OnSearchQueryListener) {
        this.listener = listener
    }
}
