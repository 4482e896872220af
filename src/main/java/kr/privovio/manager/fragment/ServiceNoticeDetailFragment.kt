/*
 * Displays the service notice selected in BoardViewModel.selectServiceNotice. The view model is
 * obtained in onCreate. In onActivityCreated the fragment observes the selection on the view
 * lifecycle, and every emitted notice goes to initUI. initUI sets the title and date, loads the
 * body HTML into a WebView and sends link taps to outside apps. onDestroy calls
 * requestServiceNoticeList, drops the observers owned by this fragment and sets the selection back
 * to null.
 */
package kr.privovio.manager.fragment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import kr.privovio.manager.anko.view.ServiceNoticeDetailUI
import kr.privovio.manager.data.ServiceNoticeInfo
import kr.privovio.manager.util.BaseUtil
import kr.privovio.manager.viewmodel.BoardViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

/**
 * 서비스 공지사항 보기
 * */
class ServiceNoticeDetailFragment : BaseFragment() {

    private val mAnkoUI = setAnko(ServiceNoticeDetailUI()) as ServiceNoticeDetailUI

    companion object {
        fun newInstance(): ServiceNoticeDetailFragment {
            return ServiceNoticeDetailFragment().apply {
                enterTransition = createTransitionAnimation(Slide(Gravity.END))
                exitTransition = createTransitionAnimation(Slide(Gravity.START))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing here rather than in onCreate is needed because viewLifecycleOwner only exists
        // once the view has been created.
        observeData()
    }

    override fun onDestroy() {
        super.onDestroy()

        if (mViewModel != null) {
            val boardViewModel = mViewModel as BoardViewModel
            // Teardown order: call requestServiceNoticeList first, then stop observing, then clear
            // the selected notice.
            boardViewModel.requestServiceNoticeList(activity, null, true)
            boardViewModel.selectServiceNotice.removeObservers(this)
            boardViewModel.selectServiceNotice.value = null
        }
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this)).get(BoardViewModel::class.java)
        mViewModel?.let { lifecycle.addObserver(it) }
    }

    private fun initUI(info: ServiceNoticeInfo) {
        //이전 화면으로 가기
        mAnkoUI.mBack.setOnClickListener {
            // Posting defers the back press until after the click callback has returned.
            Handler().post {
                activity?.onBackPressed()
            }
        }

        mAnkoUI.mContentTitle.text = info.title
        mAnkoUI.mDate.text = BaseUtil.getDateFormatString(info.createDate, "yyyy. MM. dd. HH:mm")

        // A null base URL and a missing body give an empty page; the content is always read as
        // UTF-8 HTML.
        mAnkoUI.mContent.loadDataWithBaseURL(null, info.content ?: "", "text/html; charset=utf-8", "UTF-8", null)
        context?.let {
            // If the fragment is not attached, the default client is left in place and links are
            // not redirected.
            mAnkoUI.mContent.webViewClient = ContentWebViewClient(it)
        }
    }

    // 본문 링크는 외부 앱으로 연다
    class ContentWebViewClient(val context: Context) : WebViewClient() {
        /**
         * Always returns true, so the WebView itself never navigates. The URL goes to an
         * ACTION_VIEW intent, and when no app can handle it the exception is printed and the tap
         * has no effect.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                ContextCompat.startActivity(context, intent, null)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
            return true
        }
    }

    private fun observeData() {
        val boardViewModel = mViewModel as BoardViewModel
        boardViewModel.selectServiceNotice.observe(viewLifecycleOwner, Observer {
            initUI(it)
        })
    }
}
