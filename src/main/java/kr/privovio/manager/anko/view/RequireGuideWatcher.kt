/*
 * Shows a guide view while the watched text is empty and hides it as soon as any text is entered.
 */
package kr.privovio.manager.anko.view

import android.text.Editable
import android.text.TextWatcher
import android.view.View

class RequireGuideWatcher(private val requireText: View) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Null counts as empty; GONE also frees its layout space.
        if (s == null || s.isEmpty()) {
            requireText.visibility = View.VISIBLE
        } else {
            requireText.visibility = View.GONE
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

}
