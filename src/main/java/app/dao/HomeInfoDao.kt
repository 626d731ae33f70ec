package app.dao

import jp.co.selvibex.wespo.model.entity.HomeInfo

/**
 * The home_info table, holding the home screen design of one originator; HomeInfoDaoImpl holds
 * the SQL. WespoDatabase hands it out as homeInfoDao.
 */
interface HomeInfoDao {
    fun insert(info: HomeInfo)

    fun update(info: HomeInfo)

    fun deleteExceptOriginator(originatorId: Int)

    fun deleteAll()

    /** Keeps only this originator's row, written over the stored one or added (the Impl runs it in one transaction). */
    fun save(info: HomeInfo) {
        deleteExceptOriginator(info.originatorId)
        if (count() == 0) insert(info) else update(info)
    }

    fun get(): HomeInfo?

    fun count(): Int

    fun getOriginatorId(): Int?
}
