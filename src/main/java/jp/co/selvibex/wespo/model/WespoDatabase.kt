/*
 * Abstract Room database that hands out the DAOs for card, home and user info through abstract
 * properties.
 */
package jp.co.selvibex.wespo.model

import androidx.room.RoomDatabase
import app.dao.CardInfoDao
import app.dao.HomeInfoDao
import app.dao.UserInfoDao

abstract class WespoDatabase : RoomDatabase() {
    abstract val cardInfoDao: CardInfoDao
    abstract val homeInfoDao: HomeInfoDao
    abstract val userInfoDao: UserInfoDao

    companion object
}
