/*
 * Builds a notice popup over a half-transparent black backdrop: a rounded card showing the notice
 * title, its HTML content in a WebView, and two buttons. The card fades in after layout, and
 * tapping the backdrop fades it out through hidePopup before dismissing the dialog. The buttons
 * and WebView are exposed through lateinit fields so the caller can attach behaviour. These
 * fields, and the mContent field that hidePopup needs, are only set once createView has run, so it
 * must run first.
 */
package kr.privovio.manager.anko.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.webkit.WebView
import android.widget.FrameLayout
import kr.privovio.manager.R
import kr.privovio.manager.data.ServiceNoticeInfo
import kr.privovio.manager.fragment.ServiceNoticeDetailFragment
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent

class NoticeDialogUI(private val dialog: Dialog, private val info: ServiceNoticeInfo?) : AnkoComponent<Context> {

	override fun createView(ui: AnkoContext<Context>): View = with(ui) {
		frameLayout {
			backgroundColor = Color.argb(128, 0, 0, 0)
			layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)

			// tapping the dimmed backdrop closes the dialog
			setOnClickListener { hidePopup(dialog) }

			verticalLayout {
				backgroundResource = R.drawable.button_background_white_fill_2radius
				// Being clickable makes the card consume taps, so taps inside it do not reach the
				// backdrop listener that would close the dialog.
				isClickable = true

				verticalLayout {
					isVerticalScrollBarEnabled = false

					verticalLayout {
						textView {
							textSize = 16f
							textColor = Color.rgb(78, 78, 78)
							typeface = BaseUtil.boldTypeface
							setLineSpacing(dip(8).toFloat(), 1f)

							text = info?.title

						}.lparams(wrapContent, wrapContent) {
							leftMargin = dip(8)
							rightMargin = dip(8)
						}

						webView {
							// A null context leaves this block early, which skips both setting the
							// client and loading the content below.
							webViewClient = ServiceNoticeDetailFragment.ContentWebViewClient(context ?: return@webView)

							// A null info or content loads an empty page, and there is no base URL
							// for relative links.
							loadDataWithBaseURL(null, info?.content ?: "", "text/html; charset=utf-8", "UTF-8", null)

						}.lparams(matchParent, dip(400)) { topMargin = dip(8) }
							.run { mContentWeb = this }

					}
				}.lparams(matchParent, 0) {
					// A height of 0 with weight 1 makes this area take whatever vertical space is
					// left after the 52dp button row.
					weight = 1f
					topMargin = dip(24)
					bottomMargin = dip(16)
					leftMargin = dip(8)
					rightMargin = dip(8)
				}

				linearLayout {
					textView {
						textSize = 14f
						textColor = Color.rgb(71, 153, 242)
						typeface = BaseUtil.boldTypeface
						gravity = Gravity.CENTER

						setText(R.string.notice_read_check)

					}.lparams(0, matchParent) { weight = 1f }
						.run { mReadCheckButton = this }

					textView {
						textSize = 14f
						textColor = Color.rgb(52, 52, 52)
						typeface = BaseUtil.boldTypeface
						gravity = Gravity.CENTER

						setText(R.string.notice_show_content)

					}.lparams(0, matchParent) { weight = 1f }
						.run { mShowContentButton = this }

				}.lparams(matchParent, dip(52))

			}.lparams(matchParent, wrapContent) {
				leftMargin = dip(40)
				rightMargin = dip(40)
				gravity = Gravity.CENTER
			}.apply {
				mContent = this

				// fade the content in once it has been laid out
				post {
					// Alpha is set to 0 inside post, so the card is hidden just before the 200ms
					// fade to fully opaque starts.
					alpha = 0f
					animate().apply {
						duration = 200
						alpha(1f)
						interpolator = DecelerateInterpolator()
						start()
					}
				}
			}
		}
	}

	/**
	 * Fades mContent out over 200ms and dismisses the dialog only in the end action, so the dialog
	 * stays open until the fade finishes.
	 */
	fun hidePopup(dialog: Dialog) {
		mContent.animate().apply {
			duration = 200
			alpha(0f)
			interpolator = DecelerateInterpolator()
			withEndAction { dialog.dismiss() }
		}.run { start() }
	}

	/**
	 * Holds the card, not the backdrop, so the fade leaves the dim layer visible until dismiss.
	 */
	private lateinit var mContent: View

	lateinit var mReadCheckButton: View
	lateinit var mShowContentButton: View

	lateinit var mContentWeb: WebView
}
