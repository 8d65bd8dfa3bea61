// Stand-in for loading-button-android's CircularProgressButton (not served): a plain button that
// startAnimation turns busy (disabled, its text an ellipsis) and revertAnimation turns back.
package br.com.simplepass.loadingbutton.customViews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CircularProgressButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    private var idleText: CharSequence = ""

    fun startAnimation() {
        if (!isEnabled) return
        idleText = text
        text = "…"
        isEnabled = false
    }

    fun revertAnimation() {
        if (isEnabled) return
        text = idleText
        isEnabled = true
    }
}
