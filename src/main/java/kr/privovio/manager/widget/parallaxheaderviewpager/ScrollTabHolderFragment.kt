package kr.privovio.manager.widget.parallaxheaderviewpager

import kr.privovio.manager.fragment.BaseFragment

/**
 * Base fragment for pages that keep a ScrollTabHolder and put off attachFragment until they
 * resume.
 */
abstract class ScrollTabHolderFragment : BaseFragment(), ScrollTabHolder {
    open var mScrollTabHolder: ScrollTabHolder? = null
    var isAttachFragment = false

    abstract fun detachFragment()
    abstract fun attachFragment()

    fun setScrollTabHolder(scrollTabHolder: ScrollTabHolder) {
        this.mScrollTabHolder = scrollTabHolder
    }

    /**
     * If isAttachFragment was set, attachFragment runs once here and the flag is cleared, so later
     * resumes skip it.
     */
    override fun onResume() {
        super.onResume()
        if(isAttachFragment){
            attachFragment()
            isAttachFragment = false
        }
    }
}
