/*
 * Builds the overlay for one page of a guide. The page data, chosen by guide and position,
 * supplies title texts, an optional description, optional line images and an optional rectangle.
 * Each piece is added to a FrameLayout and placed by its own margins and gravity. Later children
 * draw over earlier ones, so the rectangle sits above the lines, which sit above the text. On a
 * few guide pages the horizontal margins are computed from the screen width instead of taken from
 * the stored values.
 */
package kr.privovio.manager.anko.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.dip
import org.jetbrains.anko.px2dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.windowManager
import kr.privovio.manager.R
import kr.privovio.manager.adapter.GuidePagerAdapter

/**
 * position must be a valid index into guide.pages, because every page lookup below indexes it
 * directly and an out-of-range value throws.
 */
class GuideListUI(
        private val guide: GuidePagerAdapter.Guide,
        val position: Int
) : AnkoComponent<Context> {

    override fun createView(ui: AnkoContext<Context>): View {

        with(ui) {
            return frameLayout {

                // Screen metrics in raw pixels are read once and reused for the column width and
                // the half-screen rectangle margins.
                val metrics = DisplayMetrics()
                ui.ctx.windowManager.defaultDisplay.getMetrics(metrics)

                // Each title text becomes its own bold 16sp white TextView, so several titles can
                // be placed independently on one page. Stored margins are in dp and are converted
                // with dip.
                guide.pages[position].titleTexts.forEach {
                    val title = textView {
                        textSize = 16f
                        textColor = Color.WHITE
                        typeface = Typeface.DEFAULT_BOLD
                        setText(it.resId)
                    }
                    title.lparams(width = wrapContent, height = wrapContent) {
                        topMargin = dip(it.topMargin)
                        bottomMargin = dip(it.bottomMargin)
                        leftMargin = dip(it.leftMargin)
                        rightMargin = dip(it.rightMargin)
                        gravity = it.gravity
                    }
                }

                val descText = guide.pages[position].descText
                if (descText != null) {
                    val description = textView {
                        textSize = 14f
                        textColor = Color.WHITE
                        setText(descText.resId)
                    }
                    description.lparams(width = wrapContent, height = wrapContent) {
                        topMargin = dip(descText.topMargin)
                        bottomMargin = dip(descText.bottomMargin)
                        leftMargin = dip(descText.leftMargin)
                        rightMargin = dip(descText.rightMargin)
                        gravity = descText.gravity
                    }
                }

                if (guide.pages[position].lines != null) {

                    // The width left after a 24 dp allowance is split into seven columns. For
                    // example, 1080 px at density 3 gives 1080 − 72 = 1008 px, which is 144 px per
                    // column, and px2dip turns that into a cellWidth of 48 dp.
                    val availableWith = metrics.widthPixels - ui.ctx.dip(24)
                    val cellWidth = ui.ctx.px2dip(availableWith / 7).toInt()

                    guide.pages[position].lines!!.forEachIndexed { index, line ->
                        val imageView = imageView {
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            setImageResource(line.resId)
                        }

                        imageView.lparams(width = dip(line.width), height = dip(line.height)) {
                            topMargin = dip(line.topMargin)
                            bottomMargin = dip(line.bottomMargin)
                            // On MAIN page 3, only the lines at index 1 and 3 get a left margin
                            // computed from column positions, with the stored leftMargin added as
                            // an offset. Every other line uses its stored margin.
                            leftMargin = if (guide != GuidePagerAdapter.Guide.MAIN || position != 3)
                                dip(line.leftMargin) else {
                                when (index) {
                                    // With cellWidth 48 this gives 48 + (24 − 20) = 52 dp plus the
                                    // stored margin. Index 3 likewise gives 96 + (24 − 13) = 107
                                    // dp.
                                    1 -> dip(cellWidth + (cellWidth.div(2) - 20) + line.leftMargin)
                                    3 -> dip(cellWidth * 2 + (cellWidth.div(2) - 13) + line.leftMargin)
                                    else -> dip(line.leftMargin)
                                }
                            }
                            rightMargin = if (guide != GuidePagerAdapter.Guide.MAIN || position != 3) {
                                dip(line.rightMargin)
                            } else {
                                when (index) {
                                    // Index 2 is offset from the right edge instead, giving 48 +
                                    // 24 − 5 = 67 dp plus the stored margin when cellWidth is 48.
                                    2 -> dip(cellWidth + cellWidth.div(2) - 5 + line.rightMargin)
                                    else -> dip(line.rightMargin)
                                }
                            }
                            gravity = line.gravity
                        }
                    }
                }

                if (guide.pages[position].rectangles != null) {
                    val imageView = imageView {
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        setImageResource(R.drawable.guide_rectangle)
                    }

                    imageView.lparams(width = matchParent, height = dip(guide.pages[position].rectangles!!.height)) {
                        topMargin = dip(guide.pages[position].rectangles!!.topMargin)
                        bottomMargin = dip(guide.pages[position].rectangles!!.bottomMargin)
                        // The half-screen margin is in raw pixels and is not passed through dip.
                        // So on CREATE_MAIN page 2 the matchParent rectangle fills only the right
                        // half, and on page 1 only the left half.
                        leftMargin = if (guide == GuidePagerAdapter.Guide.CREATE_MAIN && position == 2)
                            metrics.widthPixels / 2
                        else
                            dip(guide.pages[position].rectangles!!.leftMargin)
                        rightMargin = if (guide == GuidePagerAdapter.Guide.CREATE_MAIN && position == 1)
                            metrics.widthPixels / 2
                        else
                            dip(guide.pages[position].rectangles!!.rightMargin)
                        gravity = guide.pages[position].rectangles!!.gravity
                    }
                }
            }
        }
    }
}
