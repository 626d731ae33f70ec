/*
 * Inflates a rank layout into itself and fills it from a RankInfo in setRankInfo. It shows a
 * circular progress bar with a two-color gradient, the total and maximum amounts, the current and
 * next rank panels, and a detail button that notifies the registered OnRankInfoViewListener. Every
 * tint comes from graphColor1 at different opacities, turned into colors by parseColorWithOpacity.
 * Child views are looked up through findViewCached and kept in viewCache. The next-rank panel
 * switches between a normal state and a top-rank state depending on whether requiredMoneyNextRank
 * is zero, and puts back the label's layout text when it switches back.
 */
package app.decoration

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.RankInfo
import jp.co.selvibex.wespo.view.CircleProgressBar

class RankInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Maps each view id to the view found for it, so findViewById runs only on the first lookup of
     * an id that exists.
     */
    private val viewCache = mutableMapOf<Int, View>()

    init {
        View.inflate(
            context,
            R.layout.view_rank_info,
            this
        )
    }

    // 6桁または先頭に#を付けた7桁の16進カラーに不透明度を付けて変換する。それ以外は0
    private fun parseColorWithOpacity(
        hexColor: String,
        opacity: ColorOpacity
    ): Int {
        // E.g. "#1d96db" with Opacity20 becomes "1d96db", then "#331d96db", an ARGB string for
        // Color.parseColor. A string of the right length with non-hex characters passes this
        // check, and Color.parseColor then throws IllegalArgumentException. A return of 0 is a
        // fully transparent color.
        val color =
            when (hexColor.length) {
                6 -> hexColor
                7 -> {
                    if (hexColor.startsWith("#")) {
                        hexColor.substring(1)
                    } else {
                        return 0
                    }
                }
                else -> {
                    return 0
                }
            }

        val colorWithOpacity = String.format(opacity.format, color)
        return Color.parseColor(colorWithOpacity)
    }

    /**
     * Each format puts an alpha byte in front of the six-digit color: FF is fully opaque, 33 is 51
     * of 255 (20%), 1F is 31 (about 12%) and 0F is 15 (about 6%).
     */
    private enum class ColorOpacity(val format: String) {
        Opacity100("#FF%s"),
        Opacity20("#33%s"),
        Opacity12("#1F%s"),
        Opacity6("#0F%s")
    }

    interface OnRankInfoViewListener {
        fun onClick()
    }

    private var listener: OnRankInfoViewListener? = null

    /**
     * Holds the label text from the layout, captured on the first setRankInfo call, so the normal
     * branch can put it back after a top-rank call has replaced it.
     */
    private var nextRankLabelDefaultText: CharSequence? = null

    fun setOnRankInfoViewListener(listener: OnRankInfoViewListener?) {
        this.listener = listener
    }

    fun setRankInfo(info: RankInfo) {
        // The defaults apply only when a field is null. A color that is present but malformed is
        // not replaced and comes out of parseColorWithOpacity as 0.
        val graphColor1 = info.graphColor1 ?: "1d96db"
        val graphColor2 = info.graphColor2 ?: "ef4aa3"

        // プログレス
        findViewCached<CircleProgressBar>(ViewIds.rankProgressBar).run {
            setGradientColors(
                parseColorWithOpacity(
                    graphColor1,
                    ColorOpacity.Opacity100
                ),
                parseColorWithOpacity(
                    graphColor2,
                    ColorOpacity.Opacity100
                )
            )
            // The fraction of the maximum reached, e.g. 3000 of 10000 gives 0.3. It is not clamped
            // here, and a maxPoint of 0 gives Infinity or NaN, because float division does not
            // throw.
            progressRate = info.totalMoney.toFloat() / info.maxPoint.toFloat()
        }

        // 累計金額
        findViewCached<TextView>(ViewIds.totalMoneyText).run {
            text = resources.getString(
                R.string.number_divided_comma,
                info.totalMoney
            )
            setTextColor(
                parseColorWithOpacity(
                    graphColor1,
                    ColorOpacity.Opacity100
                )
            )
        }

        // MAX額
        findViewCached<TextView>(ViewIds.maxPointText).run {
            text = this@RankInfoView.resources.getString(
                R.string.number_divided_comma,
                info.maxPoint
            )
        }

        // タップでリスナーへ通知するボタン
        findViewCached<TextView>(ViewIds.detailButton).run {
            // A new click listener is set on each call. It reads listener at click time, so a
            // later setOnRankInfoViewListener takes effect without another setRankInfo call.
            setOnClickListener {
                listener?.onClick()
            }
            setTextColor(
                parseColorWithOpacity(
                    graphColor1,
                    ColorOpacity.Opacity100
                )
            )
            background = GradientDrawable().apply {
                this.setColor(
                    ContextCompat.getColor(
                        WespoApplication.appContext,
                        R.color.baseWhite
                    )
                )
                this.setStroke(
                    resources.getDimensionPixelSize(R.dimen.stroke_width_1dp),
                    parseColorWithOpacity(
                        graphColor1,
                        ColorOpacity.Opacity100
                    )
                )
                cornerRadius = resources.getDimension(R.dimen.radius_3dp)
            }
        }

        // This drawable instance becomes the background of both rank panels, and
        // rankInfoLabelDrawable of both labels, so changing either drawable later changes two
        // views.
        val rankInfoDrawable = GradientDrawable().apply {
            this.setColor(
                parseColorWithOpacity(
                    graphColor1,
                    ColorOpacity.Opacity6
                )
            )
            cornerRadius = resources.getDimension(R.dimen.radius_3dp)
        }

        val rankInfoLabelDrawable = GradientDrawable().apply {
            this.setColor(
                parseColorWithOpacity(
                    graphColor1,
                    ColorOpacity.Opacity12
                )
            )
            cornerRadius = resources.getDimension(R.dimen.radius_3dp)
        }

        // 現在の会員ランク
        findViewCached<ConstraintLayout>(ViewIds.currentRankLayout).background =
            rankInfoDrawable
        findViewCached<TextView>(ViewIds.currentRankLabel).run {
            setTextColor(
                parseColorWithOpacity(
                    graphColor1,
                    ColorOpacity.Opacity100
                )
            )
            background = rankInfoLabelDrawable
        }
        findViewCached<TextView>(ViewIds.currentRankText).run {
            text = info.rankText
        }

        // 次の会員ランク
        findViewCached<ConstraintLayout>(ViewIds.nextRankLayout).run {
            background = rankInfoDrawable
        }
        findViewCached<TextView>(ViewIds.nextRankLabel).run {
            setTextColor(
                parseColorWithOpacity(
                    graphColor1,
                    ColorOpacity.Opacity100
                )
            )

            background = rankInfoLabelDrawable
        }
        findViewCached<TextView>(ViewIds.requiredMoneyText).run {
            text = resources.getString(
                R.string.number_divided_comma,
                info.requiredMoneyNextRank
            )
            setTextColor(
                parseColorWithOpacity(
                    graphColor1,
                    ColorOpacity.Opacity100
                )
            )
        }

        // These lookups come from viewCache and return the same views already styled above.
        val maxRankImageView =
            findViewCached<ImageView>(ViewIds.maxRankImage)
        val nextRankLabelView =
            findViewCached<TextView>(ViewIds.nextRankLabel)
        val requiredMoneyTextView =
            findViewCached<TextView>(ViewIds.requiredMoneyText)
        val nextRankMessageView =
            findViewCached<TextView>(ViewIds.nextRankMessageText)
        if (nextRankLabelDefaultText == null) {
            nextRankLabelDefaultText = nextRankLabelView.text
        }
        // Zero required money marks the top rank: the max-rank image is shown, the amount is
        // hidden and the message includes nextRankText. Any other value restores the normal state.
        if (info.requiredMoneyNextRank == 0L) {
            maxRankImageView.isVisible = true
            nextRankLabelView.text =
                resources.getString(R.string.label_max_rank)
            requiredMoneyTextView.isVisible = false
            nextRankMessageView.text =
                resources.getString(
                    R.string.congratulations_on_max_rank,
                    info.nextRankText
                )
        } else {
            maxRankImageView.isVisible = false
            nextRankLabelView.text = nextRankLabelDefaultText
            requiredMoneyTextView.isVisible = true
            nextRankMessageView.text =
                resources.getString(R.string.label_next_rank_to)
        }
    }

    /**
     * The unchecked cast returns the stored view as whatever T the caller names. If findViewById
     * finds nothing, the non-local return leaves with null and nothing is cached, so that id is
     * searched again on the next call.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(id: Int): T {
        return viewCache.getOrPut(id) {
            findViewById<T>(id) ?: return null as T
        } as T
    }
}
