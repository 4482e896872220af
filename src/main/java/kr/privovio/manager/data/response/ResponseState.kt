package kr.privovio.manager.data.response

/**
 * The HTTP status codes the app handles itself.
 */
enum class ResponseState(val code: Int) {
    UNAUTHORIZED(401),
    BADREQUEST(400),
    NOTFOUND(404);

    companion object {
        fun equal(code: Int, state: ResponseState): Boolean {
            return code == state.code
        }
    }
}
