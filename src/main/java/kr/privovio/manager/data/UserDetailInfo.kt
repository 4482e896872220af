/*
 * Holds one record (an id, nullable personal fields and a mutable ticket list) and plugs it into
 * the BaseRecyclerData comparison contract. Identity comes from the id alone, while content
 * equality checks every field.
 */
package kr.privovio.manager.data

import java.util.Date

import kr.privovio.manager.util.BaseUtil

data class UserDetailInfo(val id: Int, val name: String?, val joinDate: Date?, val gender: Date?, val photoUrl: Any?, val phone: String?, val birthday: String?, val address: String?, val memo: String?, var tickets: ArrayList<Ticket>) : BaseRecyclerData() {

    /**
     * The Int id is widened to Long, so two records with the same id, such as 7, both report 7L.
     */
    override fun getStableId(): Long {
        return id.toLong()
    }

    /**
     * Only the ids are compared, so two records with id 7 but different names still count as the
     * same item.
     */
    override fun isSameId(compare: BaseRecyclerData): Boolean {
        return getStableId() == (compare as UserDetailInfo).getStableId()
    }

    /**
     * Any argument that is not a UserDetailInfo gives false; otherwise all ten fields must pass
     * BaseUtil.equal, and && stops at the first mismatch.
     */
    override fun isSameContent(compare: BaseRecyclerData): Boolean {
        val flag = compare is UserDetailInfo
        var r = false
        if (flag) {
            val userDetailInfo = compare as UserDetailInfo
            r = (    (BaseUtil.equal(userDetailInfo.id, id))
                    && (BaseUtil.equal(userDetailInfo.name, name))
                    && (BaseUtil.equal(userDetailInfo.joinDate, joinDate))
                    && (BaseUtil.equal(userDetailInfo.gender, gender))
                    && (BaseUtil.equal(userDetailInfo.photoUrl, photoUrl))
                    && (BaseUtil.equal(userDetailInfo.phone, phone))
                    && (BaseUtil.equal(userDetailInfo.birthday, birthday))
                    && (BaseUtil.equal(userDetailInfo.address, address))
                    && (BaseUtil.equal(userDetailInfo.memo, memo))
                    && (BaseUtil.equal(userDetailInfo.tickets, tickets))
                    )
        }
        return r
    }
}
