/*
 * Wraps the injected SignApi for sign-in, sign-up, account lookup and phone checks, returning
 * Retrofit responses as RxJava Observables so callers can read status codes as well as bodies.
 * Most methods pass their arguments straight through. Sign-up assembles a JSON body first, and
 * both login variants add the fixed app-type value "A".
 */
package kr.privovio.manager.api

import com.google.gson.JsonObject

import io.reactivex.Observable

import javax.inject.Inject

import kr.privovio.manager.data.response.IdResponse
import kr.privovio.manager.data.response.SignResponse

import retrofit2.Response

class SignConnector @Inject constructor(private val api: SignApi) {

    fun requestLogin(subDomain: String?, id: String?, password: String?, fcmToken: String?, appVersion: String?): Observable<Response<SignResponse>> {
        return api.requestLogin(subDomain, id, password, fcmToken, "A", appVersion)
    }

    /**
     * Hits the same login endpoint as requestLogin but sends a null FCM token, so adding an
     * account registers no push token for it.
     */
    fun requestAddAccount(subDomain: String?, id: String?, password: String?, appVersion: String?): Observable<Response<SignResponse>> {
        return api.requestLogin(subDomain, id, password, null, "A", appVersion)
    }

    /**
     * Produces a body shaped like {validation_id, validation_code, user_account: {password, email,
     * mobile, name}}, nesting the account fields under user_account.
     */
    fun requestSignup(email: String, mobile: String, password: String,
                      name: String, validationId: String, validationCode: String): Observable<Response<Void>> {
        val userAccount = JsonObject().apply {
            addProperty("password", password)
            addProperty("email", email)
            addProperty("mobile", mobile)
            addProperty("name", name)
        }
        val body = JsonObject().apply {
            addProperty("validation_id", validationId)
            addProperty("validation_code", validationCode)
            add("user_account", userAccount)
        }
        return api.requestSignup(body)
    }

    fun requestFindId(studio_id:Int?, name: String?): Observable<Response<IdResponse>> {
        return api.requestFindId(studio_id, name)
    }

    fun requestSendMobile(studio_id: Int?, mobile: String?): Observable<Response<Void>> {
        return api.requestSendMobile(studio_id, mobile)
    }

    fun requestFindPassword(studio_id:Int?, account: String?): Observable<Response<Void>> {
        return api.requestFindPassword(studio_id, account)
    }

    fun requestPhoneValidation(phone: String): Observable<Response<SignResponse>> {
        return api.requestPhoneValidation(phone)
    }
}
