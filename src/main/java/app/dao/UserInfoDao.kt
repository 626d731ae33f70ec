package app.dao

import jp.co.selvibex.wespo.model.entity.UserInfo

/**
 * The user_info table, holding the one signed-in user; UserInfoDaoImpl holds the SQL.
 */
interface UserInfoDao {
    fun deleteAll()

    fun insertStatus(status: Int)

    fun getUserStatus(): Int?

    /** Replaces the stored user with this one (the Impl runs it in one transaction). */
    fun saveUser(info: UserInfo) {
        deleteAll()
        insertUser(info)
    }

    fun getAccessToken(): String?

    fun insertUser(info: UserInfo)
}
