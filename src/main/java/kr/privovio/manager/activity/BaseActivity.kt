/*
 * Gives each subclassed screen a shared ActivityUI content view with a loading indicator, keyboard
 * show and hide helpers, and a context whose font scale is fixed at 1.0. attachBaseContext runs
 * before onCreate, so the configuration wrap takes effect before the content view is set.
 */
package kr.privovio.manager.activity

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import kr.privovio.manager.anko.view.ActivityUI
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.setContentView

open abstract class BaseActivity: AppCompatActivity() {

    private val mBaseUI = ActivityUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBaseUI.setContentView(this@BaseActivity)
    }

    fun showLoading () {
        // Checking first means repeated calls while the indicator is up do not show it again.
        if (!isLoading()) {
            mBaseUI.showLoading()
        }
    }

    fun hideLoading () { mBaseUI.hideLoading() }

    private fun isLoading () = mBaseUI.isLoading()

    fun showKeyboard() {
        val view = this.currentFocus
        // Both keyboard helpers act on the currently focused view and do nothing when no view has
        // focus.
        view?.let {
            val imm: InputMethodManager = inputMethodManager
            imm.showSoftInput(it, 0)
        }
    }

    fun hideKeyboard() {
        val view = this.currentFocus
        view?.let {
            val imm: InputMethodManager = inputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
            view.clearFocus()
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ConfigManager.wrap(newBase))
    }

    class ConfigManager {

        companion object {

            private val DEFAULT_FONT_SCALE = 1.0f

            // Pins the font scale so the layout ignores the system font size setting
            fun wrap(base: Context?): Context? {
                var context = base
                context?.let {
                    val configuration = it.resources.configuration
                    configuration.fontScale = DEFAULT_FONT_SCALE
                    // createConfigurationContext returns a new Context built with the changed
                    // configuration, and a null base is returned unchanged.
                    context = context?.createConfigurationContext(configuration)
                }

                return context
            }
        }
    }
}
