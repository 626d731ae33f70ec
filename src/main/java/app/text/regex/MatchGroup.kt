package app.text.regex

/**
 * 捕捉された正規表現グループ。
 *
 * @property value 一致した文字列
 * @property range 一致した範囲
 */
data class MatchGroup(
    val value: String,
    val range: IntRange
)
