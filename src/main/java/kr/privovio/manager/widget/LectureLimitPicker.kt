/*
 * Hosts the view tree of LectureLimitPickerUI in a FrameLayout and forwards limit data into and
 * out of it, so callers never use the UI class directly.
 */
package kr.privovio.manager.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import java.util.Date
import kr.privovio.manager.anko.custom.LectureLimitPickerUI
import kr.privovio.manager.data.LectureLimit
import org.jetbrains.anko.AnkoContext

class LectureLimitPicker @JvmOverloads constructor(
    context:Context,
    attrs:AttributeSet? = null,
    defStyle:Int=0
):FrameLayout(context, attrs, defStyle){
    private var ankoUIClass = LectureLimitPickerUI()
    init {
        addView(ankoUIClass.createView(AnkoContext.create(context)))
    }

    /**
     * Passes the view's context together with every argument unchanged, including a null
     * startDate.
     */
    fun setLimitData(data:LectureLimit, isPrivate:Boolean, menuIndex:Int, isAutoDelete:Boolean, startDate:Date?){
        ankoUIClass.setMenuList(context, data, isPrivate, menuIndex, isAutoDelete, startDate)
    }

    /**
     * Returns whatever the UI class reports, including null.
     */
    fun getLimitData():LectureLimit?{
        return ankoUIClass.getLimit()
    }
}
