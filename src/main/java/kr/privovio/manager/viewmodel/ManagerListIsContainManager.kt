/*
 * Reports whether the live manager list already includes the given staff member, compared by id.
 */
package kr.privovio.manager.viewmodel

import androidx.lifecycle.MutableLiveData
import kr.privovio.manager.data.ManagerInfo
import kr.privovio.manager.data.response.Staff

class ManagerListIsContainManager(private val mManagerData: MutableLiveData<ArrayList<ManagerInfo>>?, private val data: Staff): () -> Boolean {
    override fun invoke(): Boolean {
        // A null holder or an unset value yields false.
        return mManagerData?.value?.any { manager ->
            manager.id == data.id
        } ?: false
    }
}
