package jp.co.selvibex.wespo.model.data

import java.io.Serializable

/**
 * ポイントと有効期限の組データ
 */
class PointExpirationDateInfo (

        /**
         * ポイント有効期限
         */
        var expirationDate: String,

        /**
         * ポイント
         */
        var point: String

) : Serializable
