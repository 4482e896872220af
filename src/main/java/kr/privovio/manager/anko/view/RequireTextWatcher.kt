/*
 * Shows the marker view while the watched text is null or empty and hides it once any character is
 * present; only afterTextChanged reacts.
 */
package kr.privovio.manager.anko.view

import android.text.Editable
import android.text.TextWatcher
import android.view.View

class RequireTextWatcher(private val mTxtRequire: View) : TextWatcher {

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // A null Editable counts as empty, and GONE also removes the marker's layout space.
        if (s == null || s.isEmpty()) {
            mTxtRequire.visibility = View.VISIBLE
        } else {
            mTxtRequire.visibility = View.GONE
        }
    }
}
