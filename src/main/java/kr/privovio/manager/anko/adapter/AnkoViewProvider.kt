/*
 * Declares one read-only view property for holders to supply to callers.
 */
package kr.privovio.manager.anko.adapter

import android.view.View

interface AnkoViewProvider {
    val view: View
}
