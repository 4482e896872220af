/*
 * Models a staff account and answers permission checks by looking up a StaffPermission's numeric
 * id in the account's sparse array. Only presence is tested. A permission counts as granted once
 * any Permission is stored under its id.
 */
package kr.privovio.manager.data

import android.util.SparseArray

/**
 * The signed-in staff member, built from the profile response. permissions holds the first role's
 * permissions keyed by their server id.
 */
data class AccountInfo(
        val id: Int,
        val accountType: String,
        val accountId: Int,
        val accountLoginId: String?,
        val name: String,
        val mobile: String?,
        val introduction: String?,
        val career: ArrayList<String?>,
        val workTime: ArrayList<EventTime>,
        val restTime: ArrayList<EventTime>,
        val profileImage: String,
        val isOwner: Boolean?,
        val permissions: SparseArray<Permission>
) {
    /**
     * Example: havePermission(UserShowPhone) looks up key 38. The stored Permission's fields are
     * never compared, so any non-null entry grants it.
     */
    fun havePermission(permission: StaffPermission): Boolean {
        return permissions.get(permission.id) != null
    }

    /**
     * id is the server's permission id, as the studio's roles list them.
     */
    enum class StaffPermission(val id: Int) {
        /**
         * Ids run 1 to 38 in declaration order with no gaps. havePermission uses id, not ordinal,
         * so the order of entries can change without effect.
         */
        BoardCommentDelete(1),
        BoardMyComment(2),
        BoardNotice(3),
        BoardNoticeDelete(4),
        BoardNoticeShow(5),
        BoardQAShow(6),
        CounselAdd(7),
        CounselDelete(8),
        CounselModify(9),
        CounselShow(10),
        GroupCancel(11),
        GroupCreate(12),
        GroupDelete(13),
        GroupModify(14),
        GroupShow(15),
        GroupUser(16),
        MyGroupCancel(17),
        MyGroupCreate(18),
        MyGroupDelete(19),
        MyGroupModify(20),
        MyGroupUser(21),
        MyPrivateCancel(22),
        MyPrivateCreate(23),
        MyPrivateDelete(24),
        MyPrivateModify(25),
        MyPrivateUser(26),
        PrivateCancel(27),
        PrivateCreate(28),
        PrivateDelete(29),
        PrivateModify(30),
        PrivateShow(31),
        PrivateUser(32),
        UserAdd(33),
        UserAddTicket(34),
        UserEdit(35),
        UserEditTicket(36),
        UserShow(37),
        UserShowPhone(38);
    }
}
