package jp.co.selvibex.wespo.model

import androidx.room.RoomDatabase
import app.dao.CardInfoDao
import app.dao.CouponDao
import app.dao.UserInfoDao

/**
 * Room generates the implementation, and each DAO is reached only through these abstract getters.
 */
abstract class WespoDatabase : RoomDatabase() {
    abstract fun getBannerDao(): CardInfoDao
    abstract fun getCouponDao(): CouponDao
    abstract fun getCardDao(): UserInfoDao

    companion object
}
