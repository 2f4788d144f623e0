/*
 * Shows a circular countdown ring above a row of buttons that callers add, and calls onTimeout
 * when the countdown ends. setTimeout primes the ring and builds the timer but does not start it.
 * The timer starts only when the view is attached to a window, and detaching cancels it. So
 * setTimeout called on an already attached view does not run until the view is attached again.
 */
package app.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.norvator.tv.norvator.tvapi.view.CircleProgressBar
import app.R
import app.ui.extensions.applyCountdownStyle
import com.google.android.material.button.MaterialButton

class CountdownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private var timer: CountDownTimer? = null
    private val progressView: CircleProgressBar
    private val buttonsHolder: LinearLayout
    var onTimeout: () -> Unit = {}

    init {
        inflate(context, R.layout.view_countdown, this)

        applyCountdownStyle()

        progressView = findViewById(R.id.progress)
        buttonsHolder = findViewById(R.id.buttons_holder)
        // The ring's values are milliseconds, so the label shows whole seconds; for example 4500
        // displays as 4.
        progressView.setValueConverter { value -> (value / 1000).toInt().toString() }
    }

    fun addButton(text: String, onClick: () -> Unit) {
        val b = LayoutInflater.from(context).inflate(R.layout.item_countdown_button, buttonsHolder, false) as MaterialButton
        b.text = text
        b.setOnClickListener { onClick() }
        buttonsHolder.addView(b)
    }

    override fun onAttachedToWindow() {
        timer?.start()
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        super.onDetachedFromWindow()
    }

    fun setTimeout(timeout: Int) {
        // Seconds become milliseconds; a timeout of 5 gives 5000.
        val l = timeout * 1000L
        progressView.visibility = View.VISIBLE
        progressView.setInitialValue(l)
        // Each tick passes the remaining milliseconds to the ring.
        timer = object : CountDownTimer(l, 16/*~60 frames/s*/) {
            override fun onFinish() {
                onTimeout()
            }

            override fun onTick(millisUntilFinished: Long) {
                progressView.setCurrentValue(millisUntilFinished)
            }

        }
    }
}
