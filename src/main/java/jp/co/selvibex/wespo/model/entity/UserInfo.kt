/*
 * Pairs a user status code with that user's access token.
 */
package jp.co.selvibex.wespo.model.entity

data class UserInfo(
        val userStatus: Int,
        val accessToken: String
)
