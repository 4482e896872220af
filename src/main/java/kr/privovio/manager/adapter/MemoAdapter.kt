/*
 * Binds MemoInfo entries into MemoListUI rows with date, author, text, images and an edit/delete
 * menu that appears only for an owner account or the memo's own author. Menu taps go to the
 * listener from setOnMenuClickListener; with none set they are ignored.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.view.View
import kr.privovio.manager.R
import kr.privovio.manager.anko.adapter.MemoListUI
import kr.privovio.manager.data.AccountInfo
import kr.privovio.manager.data.BaseRecyclerData
import kr.privovio.manager.data.MemoInfo
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent

class MemoAdapter(val context: Context, val accountInfo: AccountInfo?) : BaseAdapter(context) {
    private var menuClickListener: OnMenuClickListener? = null
    /**
     * Holds the row UI whose Edit was last tapped.
     */
    private var prevItem: MemoListUI? = null

    override val ui: AnkoComponent<Context>
        get() = MemoListUI()

    fun setOnMenuClickListener(listener: OnMenuClickListener) {
        this.menuClickListener = listener
    }

    override fun View.bind(item: BaseRecyclerData, ui: AnkoComponent<*>) {
        val ui = ui as MemoListUI
        val item = item as MemoInfo
        //메모 날짜
        ui.mDate.text = BaseUtil.getDateFormatString(item.updateDate, "yyyy. M. d.    HH:mm")

        //스탭
        ui.mStaff.text = if (item.staffName.isNullOrEmpty()) context.getString(R.string.label_system)
        else "${item.staffName} ${item.roles}"

        //메모 내용
        if (item.memo.isNullOrEmpty()) ui.mMemo.visibility = View.GONE
        else {
            ui.mMemo.visibility = View.VISIBLE
            ui.mMemo.setText(item.memo)
        }
        // The tag is set even for a null or empty memo, so it tracks the current item.
        ui.mMemo.tag = item.memo

        //메뉴
        if (accountInfo?.isOwner == true || accountInfo?.id == item.staffId) {
            ui.mMenuLayout.visibility = View.VISIBLE
            // Listeners are reattached on each bind, replacing any left from an earlier item in
            // this row.
            ui.mDelete.setOnClickListener {
                menuClickListener?.onDeleteClick(item)
            }
            ui.mEdit.setOnClickListener {
                prevItem = ui
                menuClickListener?.onEditClick(item)
            }

        } else ui.mMenuLayout.visibility = View.GONE

        //이미지
        if (item.images.size > 0) {
            ui.mImageLayout.visibility = View.VISIBLE
            var tmparr = arrayListOf<String>()
            // Each index must exist in ui.mImages. Null image data is collected as an empty
            // string, so two images give a two-entry click list.
            item.images.forEachIndexed { index, it ->
                BaseUtil.setInputImage(context, ui.mImages[index], it.data)
                tmparr.add(it.data ?: "")
            }
            ui.setImageClickListener(context, tmparr.toList())
        } else ui.mImageLayout.visibility = View.GONE


    }

}
