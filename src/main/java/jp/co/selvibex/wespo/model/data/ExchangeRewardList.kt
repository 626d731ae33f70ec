package jp.co.selvibex.wespo.model.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 交換できるリワードリスト
 */
class ExchangeRewardList : ApiResponseBase() {

    /**
     * ウエスポコイン残高
     */
    @SerializedName("available_coin_amount") var availableCoinAmount = 0

    /**
     * 交換リワードリスト
     */
    @SerializedName("exchange_reward_list") var exchangeRewardsList: List<ExchangeRewardItem> = listOf()

    /**
     * アイテム
     */
    class ExchangeRewardItem : Serializable {

        /**
         * マスタリワードID
         */
        @SerializedName("reward_id") var masterRewardId: Int = 0

        /**
         * リワード種別
         */
        @SerializedName("reward_type") var rewardType = 0

        /**
         * リワード名
         */
        @SerializedName("reward_name") var rewardName = ""

        /**
         * 画像パス
         */
        @SerializedName("image_path") var imagePath = ""

        /**
         * コイン数
         */
        @SerializedName("coin_amount") var coinAmount = 0

        /**
         * 交換期限日時
         */
        @SerializedName("exchange_expiration_at") var exchangeExpirationAt = ""

        /**
         * 交換残数
         */
        @SerializedName("exchange_remaining_limit") var exchangeRemainingLimit = -1

        /**
         * 有効期限日時
         */
        @SerializedName("reward_expiration_at") var rewardExpirationAt = ""

        /**
         * 表示ラベルテキスト
         */
        @SerializedName("label_text") var labelText = ""

    }

}
