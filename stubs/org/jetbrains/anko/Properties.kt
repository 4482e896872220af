// Stands in for Anko (org.jetbrains.anko), which no registry serves. Written from the app's callers:
// the layout size constants and the set-only view properties (the app never reads them back).
package org.jetbrains.anko

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/**
 * Reading any of these properties compiles in this stub and throws UnsupportedOperationException
 * at run time, whereas Anko marks its getters deprecated at error level, so reads fail to compile,
 * and its noGetter throws AnkoException.
 */
private fun noGetter(): Nothing = throw UnsupportedOperationException("This property can only be set")

var TextView.textColor: Int
    get() = noGetter()
    set(value) = setTextColor(value)

var TextView.textResource: Int
    get() = noGetter()
    set(value) = setText(value)

var TextView.hintResource: Int
    get() = noGetter()
    set(value) = setHint(value)

var TextView.hintTextColor: Int
    get() = noGetter()
    set(value) = setHintTextColor(value)

var TextView.singleLine: Boolean
    get() = noGetter()
    set(value) = setSingleLine(value)

var ImageView.imageResource: Int
    get() = noGetter()
    set(value) = setImageResource(value)

var View.backgroundColor: Int
    get() = noGetter()
    set(value) = setBackgroundColor(value)

var View.backgroundResource: Int
    get() = noGetter()
    set(value) = setBackgroundResource(value)

var View.backgroundDrawable: Drawable?
    get() = noGetter()
    set(value) {
        background = value
    }

var View.padding: Int
    get() = noGetter()
    set(value) = setPadding(value, value, value, value)

var View.leftPadding: Int
    get() = noGetter()
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

var View.rightPadding: Int
    get() = noGetter()
    set(value) = setPadding(paddingLeft, paddingTop, value, paddingBottom)

var View.topPadding: Int
    get() = noGetter()
    set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)

var View.bottomPadding: Int
    get() = noGetter()
    set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)

var ViewGroup.MarginLayoutParams.margin: Int
    get() = noGetter()
    set(value) = setMargins(value, value, value, value)
