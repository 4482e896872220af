/*
 * Receives the memo whose Edit or Delete menu item was tapped.
 */
package kr.privovio.manager.adapter

import kr.privovio.manager.data.MemoInfo

interface OnMenuClickListener {
    fun onEditClick(data: MemoInfo)
    fun onDeleteClick(data: MemoInfo)
}
