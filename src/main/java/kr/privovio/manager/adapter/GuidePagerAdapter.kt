package kr.privovio.manager.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import kr.privovio.manager.R
import kr.privovio.manager.anko.adapter.GuideListUI
import org.jetbrains.anko.AnkoContext

/**
 * Pages of a first-run guide. Each page is a GuideListUI laid over the sample screen that
 * GuideDialogUI shows for the same guide.
 */
class GuidePagerAdapter(private val ctx: Context, private val guide: Guide) : PagerAdapter() {

    /**
     * A text on a page: a string resource placed by gravity and dp margins.
     */
    class Text(
            val resId: Int,
            val gravity: Int = Gravity.CENTER,
            val topMargin: Int = 0,
            val bottomMargin: Int = 0,
            val leftMargin: Int = 0,
            val rightMargin: Int = 0
    )

    /**
     * A pointer image on a page, width and height in dp.
     */
    class Line(
            val resId: Int,
            val width: Int,
            val height: Int,
            val gravity: Int = Gravity.CENTER,
            val topMargin: Int = 0,
            val bottomMargin: Int = 0,
            val leftMargin: Int = 0,
            val rightMargin: Int = 0
    )

    /**
     * The highlight rectangle of a page, height in dp.
     */
    class Rectangle(
            val height: Int,
            val gravity: Int = Gravity.TOP,
            val topMargin: Int = 0,
            val bottomMargin: Int = 0,
            val leftMargin: Int = 0,
            val rightMargin: Int = 0
    )

    class Page(
            val titleTexts: List<Text>,
            val descText: Text? = null,
            val lines: List<Line>? = null,
            val rectangles: Rectangle? = null
    )

    /**
     * Each guide walks through the screen it is shown over, one step per page: the home tabs, the
     * rows of the private lesson form, the lesson size and the member list.
     */
    enum class Guide(val pages: List<Page>) {
        MAIN(listOf(
                Page(listOf(Text(R.string.nav_home, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, bottomMargin = 120))),
                Page(listOf(Text(R.string.nav_notification, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, bottomMargin = 120))),
                Page(listOf(Text(R.string.nav_client, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, bottomMargin = 120))),
                Page(listOf(Text(R.string.nav_setting, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, bottomMargin = 120)))
        )),
        CREATE_MAIN(listOf(
                Page(listOf(Text(R.string.create_private_title_label))),
                Page(listOf(Text(R.string.label_date))),
                Page(listOf(Text(R.string.create_private_starttime_label, bottomMargin = 40),
                        Text(R.string.create_private_endtime_label, topMargin = 40))),
                Page(listOf(Text(R.string.create_room_label))),
                Page(listOf(Text(R.string.create_private_count_label))),
                Page(listOf(Text(R.string.create_private_user_label)))
        )),
        CREATE_COUNT(listOf(
                Page(listOf(Text(R.string.create_private_count_label)))
        )),
        CREATE_USER(listOf(
                Page(listOf(Text(R.string.create_private_user_search_hint))),
                Page(listOf(Text(R.string.create_private_user_label)))
        ))
    }

    override fun getCount(): Int = guide.pages.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = GuideListUI(guide, position).createView(AnkoContext.create(ctx))
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
