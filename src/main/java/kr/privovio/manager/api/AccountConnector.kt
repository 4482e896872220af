/*
 * Wraps AccountApi for injection and turns plain field values into the JSON bodies the account
 * endpoints expect. The read, logout and photo calls pass straight through. The name, password and
 * phone calls first build a JsonObject and then hand it to the matching interface method.
 */
package kr.privovio.manager.api

import com.google.gson.JsonObject
import io.reactivex.Observable
import javax.inject.Inject
import kr.privovio.manager.data.response.AccountResponse
import kr.privovio.manager.data.response.StudioResponse
import okhttp3.MultipartBody
import retrofit2.Response

class AccountConnector @Inject constructor(private val api: AccountApi) {
    fun requestAccountInfo(): Observable<Response<AccountResponse>> {
        return api.requestAccountInfo()
    }

    fun requestStudioInfo(studio_id: String?): Observable<Response<StudioResponse>> {
        return api.requestStudioInfo(studio_id)
    }

    fun requestStudioInfo(): Observable<Response<StudioResponse>> {
        return api.requestStudioInfo()
    }

    fun requestLogout(): Observable<Response<Void>> {
        return api.requestLogout()
    }

    fun requestChangePhoto(accountId: Int?, image: MultipartBody.Part?): Observable<Response<Void>> {
        return api.requestChangePhoto(accountId, image)
    }

    fun requestChangeName(accountId: Int?, name: String?): Observable<Response<Void>> {
        // The name sits one level down, so a name x gives the body {"staff_profile": {"name":
        // "x"}}.
        return api.requestChangeName(accountId, JsonObject().apply {
            add("staff_profile", JsonObject().apply {
                addProperty("name", name)
            })
        })
    }

    fun requestResetPassword(current_password: String?, new_password: String?): Observable<Response<Void>> {
        val body = JsonObject()
        body.addProperty("current_password", current_password)
        body.addProperty("new_password", new_password)

        return api.requestResetPassword(body)
    }

    /**
     * The validation id, code and mobile go together in one flat body. The account id travels only
     * in the path.
     */
    fun requestResetPhone(account_id: Int?, validation_id: String?, validation_code: String?, mobile: String?): Observable<Response<Void>> {
        val body = JsonObject()
        body.addProperty("validation_id", validation_id)
        body.addProperty("validation_code", validation_code)
        body.addProperty("mobile", mobile)

        return api.requestResetPhone(account_id, body)
    }
}
