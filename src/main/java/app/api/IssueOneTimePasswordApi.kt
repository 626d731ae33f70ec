/*
 * Requests a one-time password for a mail address and returns the server's result code unchanged,
 * so callers decide what it means.
 */
package app.api

/**
 * ワンタイムパスワード発行API
 */
class IssueOneTimePasswordApi : BaseApi() {

    override val apiId: Int
        get() = 4013

    override val path: String
        get() = "/api/issue_one_time_password"

    /**
     * ワンタイムパスワード発行
     */
    public suspend fun issueOneTimePassword(mailAddress: String): Int {
        requestJson.put("mail_address", mailAddress)
        val (_, json) = post()
        return json.getInt("result_code")
    }

}
