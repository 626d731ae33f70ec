/*
 * Pairs each loot box rarity code with its result animation and congratulation message resources.
 */
package app.analytics

import androidx.annotation.RawRes
import androidx.annotation.StringRes
import jp.co.selvibex.wespo.R

enum class LootBoxRarity(val code: Int, @RawRes val animationRes: Int, @StringRes val messageRes: Int) {
    Common(1, R.raw.loot_box_result_n, R.string.reward_loot_box_congratulation_message_value1),
    Rare(2, R.raw.loot_box_result_r, R.string.reward_loot_box_congratulation_message_value2),
    SuperRare(3, R.raw.loot_box_result_sr, R.string.reward_loot_box_congratulation_message_value3),
    UltraRare(4, R.raw.loot_box_result_ssr, R.string.reward_loot_box_congratulation_message_value4),
    ;

    companion object {
        /**
         * Null matches nothing and, like an unmatched code such as 5, falls back to Common, so
         * every call returns resources to show.
         */
        fun fromCode(code: Int?): LootBoxRarity {
            for(rarity in values()) {
                if (code == rarity.code) {
                    return rarity
                }
            }
            return LootBoxRarity.Common
        }
    }
}
