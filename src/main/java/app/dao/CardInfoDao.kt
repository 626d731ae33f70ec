package app.dao

import androidx.lifecycle.LiveData
import jp.co.selvibex.wespo.model.data.OfflineCardInfoList
import jp.co.selvibex.wespo.model.entity.CardInfo

/**
 * The card_info table; CardInfoDaoImpl holds the SQL.
 */
interface CardInfoDao {
    fun updateCardDetails(kgCd: String?, rank: String?, imagePath: String?, level: Int?)

    fun insertCards(vararg infos: CardInfo)

    fun observeAll(): LiveData<List<CardInfo>>

    fun getNonEmptyCards(): List<CardInfo>

    fun deleteAll()

    fun getWesterCard(): CardInfo?

    /** Writes each card's rank, image and level onto the stored card with its kg code. */
    fun updateRanks(vararg infos: OfflineCardInfoList.OfflineCardRankInfo) {
        infos.forEach { updateCardDetails(it.kgCd, it.cardRankName, it.cardImagePath, it.level) }
    }

    fun getAll(): List<CardInfo>

    /** Replaces the stored cards with these (the Impl runs it in one transaction). */
    fun saveCards(vararg infos: CardInfo) {
        deleteAll()
        insertCards(*infos)
    }

    fun getAllKgCodes(): List<String>

    fun findByKgCd(kgCd: String?): CardInfo?
}
