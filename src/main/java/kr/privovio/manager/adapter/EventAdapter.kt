/*
 * Binds EventInfo items into LectureListUI calendar rows. A reference time picks the past, current
 * or future marker and one text grey that every label shares. It is customDate once setCustomDate
 * has been called, and BaseUtil.getServerTime otherwise. accountId from setAccountId gives the
 * account's own lectures a tinted background and no name. Both fields are read during bind, so
 * rows already bound keep their old look until they are bound again.
 */
package kr.privovio.manager.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import java.util.Date
import kr.privovio.manager.R
import kr.privovio.manager.anko.adapter.LectureListUI
import kr.privovio.manager.data.BaseRecyclerData
import kr.privovio.manager.data.EventInfo
import kr.privovio.manager.util.BaseUtil
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class EventAdapter(context: Context) : BaseAdapter(context) {

    /**
     * Stays null until setCustomDate is called. That setter takes a non-null Date, so once set it
     * replaces the server time for all later binds.
     */
    private var customDate : Date? = null
    private var accountId : Int? = null

    override val ui: AnkoComponent<Context> get() {
        return LectureListUI()
    }

    override fun View.bind(item: BaseRecyclerData, ui: AnkoComponent<*>) {
        ui as LectureListUI
        item as EventInfo

        val isMyLecture = BaseUtil.equal(accountId, item.staffId)

        ui.mType.setImageResource(item.type.imageResId)

        // Dark grey is for a lecture in progress; the branches below switch it to light grey for
        // past lectures and mid grey for future ones.
        var colorRGB = Color.rgb(52,52,52)
        val currentDate = customDate ?: BaseUtil.getServerTime(ctx)
        if(currentDate.after(item.endDate)) {
            ui.mMark.setImageResource(R.drawable.calendar_mark_past)
            colorRGB = Color.rgb(178,178,178)
        } else {
            // Only a time strictly after the start counts as in progress. With a start of 10:00
            // and a reference of exactly 10:00, after() is false, so the row shows the future
            // marker.
            if(currentDate.after(item.startDate) && !currentDate.after(item.endDate)) {
                ui.mMark.setImageResource(R.drawable.calendar_mark_default)
            } else {
                ui.mMark.setImageResource(R.drawable.calendar_mark_future)
                colorRGB = Color.rgb(100,100,100)
            }
        }

        when(item.type){
            EventInfo.Type.Private, EventInfo.Type.Group, EventInfo.Type.Etc -> {
                if (isMyLecture) {
                    ui.mName.setText("")
                    // The account's own lecture gets a semi-transparent blue (alpha 104) and no
                    // name. Other lectures show the staff name through notification_private on
                    // white.
                    ui.mContent.backgroundColor = Color.argb(104, 100, 174, 255)
                }
                else {
                    ui.mName.setText(String.format(context.getString(R.string.notification_private), item.name))
                    ui.mContent.backgroundColor = Color.WHITE
                }
                ui.mTitle.text = item.title
                ui.mSubinfo.text = String.format(ctx.getString(R.string.calendar_list_count), item.currentCount, item.maxCount)

                // Only the memo view's visibility is set here; its text is not assigned in this
                // method.
                if(item.memo.isNullOrEmpty()) ui.mMemo.visibility = View.GONE else ui.mMemo.visibility = View.VISIBLE

                if(item.roomId == null) {
                    ui.mRoomLayout.visibility = View.GONE
                }else{
                    ui.mRoomLayout.visibility = View.VISIBLE
                    ui.mRoomName.text = item.roomName
                    ui.mRoomName.requestLayout()
                }
            }
            EventInfo.Type.Counsel -> {
                if (isMyLecture) {
                    ui.mName.setText("")
                    ui.mContent.backgroundColor = Color.argb(104, 100, 174, 255)
                }
                else {
                    ui.mName.setText(String.format(context.getString(R.string.notification_private), item.name))
                    ui.mContent.backgroundColor = Color.WHITE
                }

                // Counsel rows append label_name_sub to the title, show the channel instead of the
                // count, and hide memo and room.
                ui.mTitle.text = item.title + context.getString(R.string.label_name_sub)
                ui.mMemo.visibility = View.GONE
                ui.mSubinfo.setText(EventInfo.getCounselString(item.channel))
                ui.mRoomLayout.visibility = View.GONE
            }
            else -> {}
        }

        // Colours are applied after the type switch, so every type gets the time-based grey,
        // including types the switch skips.
        ui.mTitle.textColor = colorRGB
        ui.mName.textColor = colorRGB
        ui.mSubinfo.textColor = colorRGB

        // Produces text such as 10:00~11:00; the tilde comes from the second pattern.
        ui.mDate.text = BaseUtil.getDateFormatString(item.startDate, "HH:mm") + BaseUtil.getDateFormatString(item.endDate, "~HH:mm")
        ui.mDate.textColor = colorRGB
        ui.mDot1.textColor = colorRGB
        ui.mRoomName.textColor = colorRGB
        ui.mRoomSub.textColor = colorRGB
        ui.mDot2.textColor = colorRGB
    }

    fun setCustomDate(date: Date) {
        customDate = date
    }

    fun setAccountId(id: Int?) {
        accountId = id
    }
}
