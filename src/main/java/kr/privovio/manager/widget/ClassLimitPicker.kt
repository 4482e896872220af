/*
 * A FrameLayout that hosts an Anko-built class-limit picker and passes data in and out of it.
 */
package kr.privovio.manager.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kr.privovio.manager.anko.custom.ClassLimitPickerUI
import kr.privovio.manager.data.ClassLimit
import org.jetbrains.anko.AnkoContext

class ClassLimitPicker : FrameLayout {

    private var ankoUIClass: ClassLimitPickerUI = ClassLimitPickerUI()
    /**
     * The generated overloads include the context-plus-attributes constructor used for XML
     * inflation.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
            super(context, attrs, defStyle) {

        // The property initializer has already run at this point, so the UI instance exists when
        // its view is added.
        addView(ankoUIClass.createView(AnkoContext.create(context)))


    }


    fun setLimitData(data: ClassLimit, selectMenu: Int){
        ankoUIClass.setMenuList(context, data, selectMenu)
    }

    fun getLimitData(): ClassLimit? {
        // Returns whatever limit the UI holds at the moment, which may be null.
        return ankoUIClass.getLimit()
    }

}
