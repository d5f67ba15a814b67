// Stand-in for the SelriVio in-app market SDK (no billing service here): the store view, a plain panel saying the
// store is unavailable, with a Close button; closing (or Back) calls the callback's iamClose().
package com.selrivio.inappmarket.ui.store

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback

open class IAMView(context: Context, private val callback: IAMStoreViewCallback) : FrameLayout(context) {
    init {
        setBackgroundColor(Color.WHITE)
        val panel = LinearLayout(context)
        panel.orientation = LinearLayout.VERTICAL
        panel.gravity = Gravity.CENTER
        panel.addView(TextView(context).apply {
            text = "The store is not available."
            setTextColor(Color.BLACK)
        })
        panel.addView(Button(context).apply {
            text = "Close"
            setOnClickListener { close() }
        })
        addView(panel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    open fun onBackPressed() {
        close()
    }

    fun close() {
        callback.iamClose()
    }
}
