/*
 * Builds the account list screen with Anko: a white app bar holding a back arrow and a centered
 * title, a 1dp divider, then a weighted area where a RecyclerView, an empty-state message and a
 * bottom-pinned add button are stacked. createView stores the interactive views in lateinit
 * fields, so callers can attach adapters and click listeners to them. Those fields and
 * setListEmptyUI must only be used after createView has run.
 */
package kr.privovio.manager.anko.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kr.privovio.manager.R
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class AccountListUI : AnkoComponent<Context> {


    /**
     * Like the other lateinit fields, this is assigned inside createView through also, and reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mTitle: TextView

    lateinit var mCancel: View

    lateinit var mAdd: View

    lateinit var mList: RecyclerView

    /**
     * Kept private because its visibility is changed only through setListEmptyUI.
     */
    private lateinit var mListEmpty: View


    /**
     * Returns the root frameLayout, which ui.view yields after the DSL block has built every
     * child.
     */
    override fun createView(ui: AnkoContext<Context>) = ui.apply {
        frameLayout {
            backgroundColor = Color.WHITE

            verticalLayout {
                // 앱바
                frameLayout {
                    backgroundColor = Color.WHITE
                    // The 5dp elevation makes the app bar cast a shadow over the content below it.
                    elevation = dip(5).toFloat()

                    frameLayout {
                        backgroundColor = Color.WHITE

                        // 닫기 버튼
                        imageView {
                            setPadding(dip(16), dip(8), dip(10), dip(8))
                            // The button starts invisible. The animation below fades it in over
                            // 200ms after a 400ms delay while it slides 5dp to the left, and it is
                            // started as soon as the view is built.
                            alpha = 0F
                            scaleType = ImageView.ScaleType.CENTER_INSIDE

                            animate().apply {
                                setDuration(200L)
                                setStartDelay(400L)
                                alpha(1.0F)
                                translationXBy(-dip(5).toFloat())
                                setInterpolator(AccelerateInterpolator())
                                start()
                            }

                            setImageResource(R.drawable.left)
                        }.lparams(width = dip(65), height = matchParent) {
                            gravity = Gravity.CENTER_VERTICAL
                        }.also {
                            mCancel = it
                        }

                        // 타이틀
                        textView {
                            textColor = Color.BLACK
                            textSize = 18F
                            typeface = BaseUtil.boldTypeface

                            gravity = Gravity.CENTER_VERTICAL
                            setText(R.string.setting_accounts_title)
                        }.lparams(width = wrapContent, height = wrapContent) {
                            gravity = Gravity.CENTER
                        }.also {
                            mTitle = it
                        }
                    }.lparams(width = matchParent, height = dip(40))
                }

                // 구분선
                view { backgroundColor = Color.rgb(235, 235, 235) }.lparams(width = matchParent, height = dip(1))

                // 리스트
                frameLayout {
                    // 리스트
                    ankoView({ RecyclerView(it) }, theme = 0) {
                        setLayoutManager(LinearLayoutManager(context))
                        // Fixed size tells RecyclerView that adapter changes do not alter its own
                        // dimensions, so it can skip relayout of the parent.
                        setHasFixedSize(true)
                        (itemAnimator as DefaultItemAnimator).setSupportsChangeAnimations(false)

                    }.lparams(width = matchParent, height = matchParent) {
                        // The 72dp equals the add button's 40dp height plus its 16dp bottom margin
                        // plus a 16dp gap, so the last row is not hidden under the overlapping
                        // button.
                        bottomMargin = dip(72)
                    }.also {
                        mList = it
                    }

                    // 리스트가 없을 때
                    textView {
                        // It starts hidden and is only shown by setListEmptyUI(true).
                        visibility = View.GONE
                        textSize = 16f
                        textColor = Color.rgb(100, 100, 100)
                        gravity = Gravity.CENTER
                        setText(R.string.empty_accounts)
                    }.lparams(width = matchParent, height = matchParent).also {
                        mListEmpty = it
                    }

                    // 추가 버튼
                    textView {
                        backgroundResource = R.drawable.button_background_blue_fill
                        textColor = Color.WHITE
                        textSize = 16f
                        typeface = BaseUtil.boldTypeface
                        gravity = Gravity.CENTER
                        setText(R.string.setting_accounts_add)
                    }.lparams(width = matchParent, height = dip(40)) {
                        // In this FrameLayout the button is drawn over the list and pinned to the
                        // bottom edge.
                        gravity = Gravity.BOTTOM
                        leftMargin = dip(16)
                        rightMargin = dip(16)
                        bottomMargin = dip(16)
                    }.also {
                        mAdd = it
                    }
                }.lparams(width = matchParent, height = 0) { weight = 1f }
            }.lparams(width = matchParent, height = matchParent)
        }
    }.view

    /**
     * Swaps between the list and the empty message. The add button is left visible in both states.
     */
    fun setListEmptyUI(isEmpty: Boolean) {
        when (isEmpty) {
            true -> {
                mList.visibility = View.GONE
                mListEmpty.visibility = View.VISIBLE
            }

            false -> {
                mList.visibility = View.VISIBLE
                mListEmpty.visibility = View.GONE
            }
        }
    }

}
