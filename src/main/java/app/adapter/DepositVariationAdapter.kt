/*
 * Shows a list of point deposit and withdrawal histories in a RecyclerView, with a skeleton
 * loading state in front of it. freeze() switches the adapter to shimmering skeleton rows and
 * freezes the list's layout. setHistories() turns each History into a pair of the record and its
 * formatted date-time string. unfreeze() stops the shimmers, thaws the layout and rebinds the real
 * rows. The frozen flag is the state that getItemCount, getItemViewType and onCreateViewHolder all
 * read, so it only changes next to a notifyDataSetChanged call. The RecyclerView reference is held
 * only between attach and detach.
 */
package app.adapter

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import io.supercharge.shimmerlayout.ShimmerLayout
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.RibbonHistory.History
import jp.co.selvibex.wespo.view.RewardPointView
import util.DateUtils
import kotlin.math.abs

class DepositVariationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private enum class ItemType {
        Skeleton,
        DepositVariation
    }

    /**
     * Maps a History's numeric transactionType to a sign; the sign only chooses the icon in
     * bindHistory.
     */
    private enum class TransactionType(val code: Int) {
        Plus(1),
        Minus(2);

        companion object {
            /**
             * Unknown codes fall back to Plus, so a code of 0 or 3, for example, shows the charge
             * icon.
             */
            fun fromCode(code: Int): TransactionType {
                return TransactionType.values().firstOrNull {
                    it.code == code
                } ?: Plus
            }
        }
    }

    companion object {

        /**
         * スケルトンローディング時に表示するアイテム数
         */
        private const val SKELETON_ITEM_COUNT = 15
    }

    /**
     * RecyclerView の参照
     *
     * シマーの停止とリストの固定に利用する
     */
    private var recyclerView: RecyclerView? = null

    /**
     * ローディング中か？
     */
    private var frozen = false

    /**
     * 取引履歴とフォーマット済み文字列のリスト
     */
    private val items = mutableListOf<Pair<History, String>>()

    /**
     * 空データを示す文字列
     *
     * 日時が解析できない場合やプレースホルダー表示時にこの文字を表示する
     */
    private val emptyText by lazy {
        // Resolved from the application context on first use, so the adapter needs no Context of
        // its own.
        WespoApplication.getAppContext().resources.getString(R.string.empty)
    }

    /**
     * チャージマークのアイコン
     */
    private val plusIcon by lazy {
        // Loaded once, and the same Drawable object is given to every row that shows a charge
        // mark, placeholder rows included.
        ResourcesCompat.getDrawable(
            WespoApplication.getAppContext().resources,
            R.drawable.ic_reward_point_plus,
            null
        )
    }

    /**
     * 消費マークのアイコン
     */
    private val minusIcon by lazy {
        ResourcesCompat.getDrawable(
            WespoApplication.getAppContext().resources,
            R.drawable.ic_reward_point_minus,
            null
        )
    }

    /**
     * 項目テキスト用のタイプフェイス
     */
    private val typeface = Typeface.createFromAsset(
        WespoApplication.getAppContext().assets,
        "fonts/NotoSansCJKjp-Regular.otf"
    )

    /**
     * ローディングを解除する
     */
    @SuppressLint("NotifyDataSetChanged")
    fun unfreeze() {
        // すべてのシマーレイアウトのシマーを停止する
        for (position in 0 until itemCount) {
            // Only rows currently laid out return a holder here; other positions give null and
            // fail the type check. The loop bound was read while frozen is still true, so it
            // covers all skeleton positions.
            val holder = recyclerView?.findViewHolderForAdapterPosition(position)
            if (holder is SkeletonViewHolder) {
                holder.stopShimmer()
            }
        }

        // Cleared only after the shimmers are stopped, because from here on itemCount and
        // getItemViewType describe the history rows.
        frozen = false

        // リストの固定を解除する
        recyclerView?.isLayoutFrozen = false

        // Runs after the layout is thawed, so the switch to history rows can be laid out at once.
        notifyDataSetChanged()
    }

    /**
     * ローディングを開始する
     */
    @SuppressLint("NotifyDataSetChanged")
    fun freeze() {
        // A second freeze while already frozen does nothing, so repeated calls do not notify
        // again.
        if (frozen) {
            return
        }
        frozen = true

        // Notified before the layout is frozen; while frozen, RecyclerView defers layout requests
        // and the skeletons would not be bound.
        notifyDataSetChanged()

        // リストの固定を行う
        recyclerView?.isLayoutFrozen = true
    }

    /**
     * 取引履歴をセットする
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setHistories(histories: List<History>) {
        // Replaces the list rather than appending to it. While frozen, the new items are stored
        // but stay hidden behind the skeleton rows until unfreeze().
        items.clear()

        // Built once per call from a pattern string resource and the device's default locale, then
        // reused for every history.
        val dateFormat: DateFormat = SimpleDateFormat(
            WespoApplication.getAppContext().resources.getString(R.string.reward_deposit_variation_event_datetime),
            Locale.getDefault()
        )

        items.addAll(histories.map {
            // A datetime that DateUtils.parse returns null for is shown as emptyText, so one bad
            // record does not stop the rest of the list.
            val datetimeString = DateUtils.parse(it.datetime)?.let { datetime ->
                dateFormat.format(datetime)
            } ?: emptyText
            it to datetimeString
        })

        notifyDataSetChanged()
    }

    /**
     * データの個数を返す
     *
     * ローディング中は、スケルトンの個数を返す
     */
    override fun getItemCount(): Int {
        // While frozen the count is fixed at SKELETON_ITEM_COUNT whatever items holds; for example
        // it is 15 even for an empty history list.
        return if (frozen) {
            SKELETON_ITEM_COUNT
        } else {
            items.size
        }
    }

    /**
     * アイテムの種別を返す
     */
    override fun getItemViewType(position: Int): Int {
        // Every position gets the same type, so the type depends only on frozen.
        val type = if (frozen) {
            ItemType.Skeleton
        } else {
            ItemType.DepositVariation
        }
        // The enum ordinal serves as the view type number, and onCreateViewHolder compares against
        // it.
        return type.ordinal
    }

    /**
     * RecyclerView にアタッチされたとき
     *
     * @param recyclerView 参照をセットする RecyclerView
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so freeze and unfreeze can reach the list; while it is null, those calls skip their
        // list steps.
        this.recyclerView = recyclerView
    }

    /**
     * ビューとデータをバインディング
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DepositVariationViewHolder) {
            // getOrNull gives null for a position past the end of items, which binds a placeholder
            // row instead of throwing.
            holder.bind(items.getOrNull(position))
        } else if (holder is SkeletonViewHolder) {
            // The shimmer is started on every bind because onViewRecycled stops it when the holder
            // is recycled.
            holder.startShimmer()
        }
    }

    /**
     * 表示用ビューホルダーを生成する
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the skeleton ordinal inflates a history row.
        return if (viewType == ItemType.Skeleton.ordinal) {
            // スケルトンビューを生成
            val view = LayoutInflater.from(WespoApplication.getAppContext())
                .inflate(R.layout.skeleton_item_deposit_variation, parent, false)
            SkeletonViewHolder(view)
        } else {
            // 取引履歴ビューを生成
            val view = LayoutInflater.from(WespoApplication.getAppContext())
                .inflate(R.layout.item_deposit_variation, parent, false)
            DepositVariationViewHolder(view)
        }
    }

    /**
     * RecyclerView からデタッチされたとき
     *
     * @param recyclerView 参照をセットされた RecyclerView
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Dropped so the adapter holds no reference to a list it is no longer attached to.
        this.recyclerView = null

        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * ビューが再利用されるとき
     *
     * スケルトンのシマーをストップする
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        if (holder is SkeletonViewHolder) {
            // Stops the animation of a skeleton leaving the screen; onBindViewHolder starts it
            // again if the holder is reused.
            holder.stopShimmer()
        }
    }

    /**
     * 取引履歴のビューホルダー
     */
    inner class DepositVariationViewHolder(private val target: View) :
        RecyclerView.ViewHolder(target) {

        init {
            // The typeface is set once when the holder is created, since bind only changes text
            // and the same views are reused across rows.
            target.findViewById<TextView>(ViewIds.variation_event_label).typeface = typeface
            target.findViewById<TextView>(ViewIds.variation_event_datetime).typeface = typeface
        }

        /**
         * データプレースホルダーを表示する
         */
        private fun bindPlaceholder() {
            // 空データを表示する
            target.findViewById<TextView>(ViewIds.variation_event_label).text = emptyText
            target.findViewById<TextView>(ViewIds.variation_event_datetime).text = emptyText

            // チャージマークを表示する
            target.findViewById<ImageView>(ViewIds.variation_event_icon).setImageDrawable(plusIcon)

            // 0 ポイントを表示する
            target.findViewById<RewardPointView>(ViewIds.variation_event_amount).setPoint(0)
        }

        /**
         * データを表示する
         */
        private fun bindHistory(history: History, datetimeString: String) {
            // 取引ラベルを表示する
            target.findViewById<TextView>(ViewIds.variation_event_label).text = history.label
            target.findViewById<TextView>(ViewIds.variation_event_datetime).text = datetimeString

            // プラス/マイナスを表示する
            val icon = when (TransactionType.fromCode(history.transactionType)) {
                TransactionType.Plus -> plusIcon
                TransactionType.Minus -> minusIcon
            }
            target.findViewById<ImageView>(ViewIds.variation_event_icon).setImageDrawable(icon)

            // ポイントを表示する
            target.findViewById<RewardPointView>(ViewIds.variation_event_amount).setPoint(abs(history.amount))
        }

        /**
         * ビューにデータをバインディング
         */
        fun bind(item: Pair<History, String>?) {
            // A null item shows emptyText in both text fields, the charge icon and 0 points.
            if (item == null) {
                // アイテムが空の場合はプレイスホルダーを表示する
                bindPlaceholder()
            } else {
                // アイテムが存在する場合はレコードを表示する
                bindHistory(item.first, item.second)
            }
        }
    }

    /**
     * スケルトンのビューホルダー
     */
    inner class SkeletonViewHolder(private val target: View) : RecyclerView.ViewHolder(target) {

        /**
         * 子ビュー階層からすべてのシマーレイアウトを取得しシマーを停止する
         */
        private fun stopShimmerRecursive(view: View) {
            // Depth-first walk: a ShimmerLayout is stopped and its own children are not searched
            // further.
            if (view is ShimmerLayout) {
                view.stopShimmerAnimation()
            } else if (view is ViewGroup) {
                for (child in view.children) {
                    stopShimmerRecursive(child)
                }
            }
        }

        /**
         * 子ビュー階層からすべてのシマーレイアウトを取得しシマーを開始する
         */
        private fun startShimmerRecursive(view: View) {
            // Same walk as stopShimmerRecursive, starting each ShimmerLayout it reaches.
            if (view is ShimmerLayout) {
                view.startShimmerAnimation()
            } else if (view is ViewGroup) {
                for (child in view.children) {
                    startShimmerRecursive(child)
                }
            }
        }

        /**
         * スケルトンのシマーを停止する
         */
        fun stopShimmer() {
            stopShimmerRecursive(target)
        }

        /**
         * スケルトンのシマーを開始する
         */
        fun startShimmer() {
            startShimmerRecursive(target)
        }
    }
}
