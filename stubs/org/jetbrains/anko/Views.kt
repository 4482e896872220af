// Stands in for Anko (org.jetbrains.anko), which no registry serves. Written from the app's callers:
// the view builders. Each creates its view (in a themed context when a theme is given), runs init,
// then adds the view to this ViewManager.
package org.jetbrains.anko

import android.view.View
import android.view.ViewManager
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        ankoView({ _LinearLayout(it) }, 0) {
            orientation = LinearLayout.VERTICAL
            init()
        }

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        ankoView({ _LinearLayout(it) }, 0, init)

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit = {}): FrameLayout =
        ankoView({ _FrameLayout(it) }, 0, init)

inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit): ScrollView =
        ankoView({ _ScrollView(it) }, 0, init)

inline fun ViewManager.textView(init: TextView.() -> Unit): TextView =
        ankoView({ TextView(it) }, 0, init)

inline fun ViewManager.textView(text: CharSequence?, init: TextView.() -> Unit): TextView =
        ankoView({ TextView(it) }, 0) {
            setText(text)
            init()
        }

inline fun ViewManager.textView(text: Int, init: TextView.() -> Unit): TextView =
        ankoView({ TextView(it) }, 0) {
            setText(text)
            init()
        }

inline fun ViewManager.imageView(init: ImageView.() -> Unit = {}): ImageView =
        ankoView({ ImageView(it) }, 0, init)

inline fun ViewManager.imageView(imageResource: Int, init: ImageView.() -> Unit): ImageView =
        ankoView({ ImageView(it) }, 0) {
            setImageResource(imageResource)
            init()
        }

inline fun ViewManager.editText(init: EditText.() -> Unit): EditText =
        ankoView({ EditText(it) }, 0, init)

inline fun ViewManager.view(init: View.() -> Unit = {}): View =
        ankoView({ View(it) }, 0, init)

inline fun ViewManager.webView(init: WebView.() -> Unit): WebView =
        ankoView({ WebView(it) }, 0, init)

inline fun ViewManager.progressBar(init: ProgressBar.() -> Unit = {}): ProgressBar =
        ankoView({ ProgressBar(it) }, 0, init)

inline fun ViewManager.switch(init: Switch.() -> Unit): Switch =
        ankoView({ Switch(it) }, 0, init)

inline fun ViewManager.checkBox(init: CheckBox.() -> Unit): CheckBox =
        ankoView({ CheckBox(it) }, 0, init)

inline fun ViewManager.radioButton(init: RadioButton.() -> Unit): RadioButton =
        ankoView({ RadioButton(it) }, 0, init)

inline fun ViewManager.themedTimePicker(theme: Int, init: TimePicker.() -> Unit): TimePicker =
        ankoView({ TimePicker(it) }, theme, init)

inline fun ViewManager.themedDatePicker(theme: Int, init: DatePicker.() -> Unit): DatePicker =
        ankoView({ DatePicker(it) }, theme, init)

/**
 * In this stub, timePicker, datePicker and numberPicker take a theme and wrap the context whenever
 * it is not 0. Anko's builders of these names take only init, and a theme goes through its themed
 * variants.
 */
inline fun ViewManager.timePicker(theme: Int, init: TimePicker.() -> Unit): TimePicker =
        ankoView({ TimePicker(it) }, theme, init)

inline fun ViewManager.datePicker(theme: Int, init: DatePicker.() -> Unit): DatePicker =
        ankoView({ DatePicker(it) }, theme, init)

inline fun ViewManager.numberPicker(theme: Int, init: NumberPicker.() -> Unit): NumberPicker =
        ankoView({ NumberPicker(it) }, theme, init)
