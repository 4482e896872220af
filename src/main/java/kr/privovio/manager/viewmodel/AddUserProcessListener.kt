/*
 * Closes a request step for the user view model: hides the loading state for the given activity
 * and response, then forwards completion to the wrapped listener.
 */
package kr.privovio.manager.viewmodel

import androidx.fragment.app.FragmentActivity
import okhttp3.ResponseBody
import retrofit2.Response

class AddUserProcessListener(private val model: UserViewModel, private val activity: FragmentActivity, private val response:  Response<ResponseBody>, private val listener: BaseViewModel.OnRequestProccesListener):
    BaseViewModel.OnRequestProccesListener {
    override fun onDone(any: Any?) {
        model.hideLoading(activity, response, null)
        // Whatever value arrives in onDone is dropped; the wrapped listener always receives null.
        listener.onDone(null)
    }
}
