/*
 * Lists selectable items under a single header row: position 0 is always the header and positions
 * 1 to n show scList in order. Tapping a row flips its checkbox and writes the new state into the
 * item's isFrequently flag. It then reports to the listener how many items in the whole list are
 * flagged. The items themselves hold the selection, so bind restores each checkbox from its item
 * when rows are recycled.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.OriginatorInfo
import kotlinx.android.synthetic.main.item_frequently_sc.view.*

class FrequentlyScAdapter(
    private val scList: List<OriginatorInfo.ScInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnSelectionCountListener {
        fun onCountChanged(count: Int)
    }

    private var listener: OnSelectionCountListener? = null

    // The int values are what getItemViewType returns and onCreateViewHolder receives.
    private enum class ScViewType(val value: Int) {
        Header(0), Cell(1);

        companion object {
            // ヘッダー以外の値はすべてセルとして扱う
            fun fromValue(value: Int): ScViewType = if (value == Header.value) Header else Cell
        }
    }

    // One extra slot holds the header, so an empty list still shows the header, and three items
    // give four rows.
    override fun getItemCount(): Int = scList.size + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) {
        ScViewType.Header.value
    } else {
        ScViewType.Cell.value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) return
        if (holder !is CellHolder) return

        // Shifted by one for the header: position 2 binds scList[1].
        holder.bind(scList[position - 1])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(WespoApplication.appContext)

        return when (ScViewType.fromValue(viewType)) {
            ScViewType.Header -> {
                val headerView = inflater.inflate(R.layout.item_frequently_sc_header, parent, false)
                HeaderHolder(headerView)
            }
            ScViewType.Cell -> {
                val cellView = inflater.inflate(R.layout.item_frequently_sc, parent, false)
                CellHolder(cellView)
            }
        }
    }

    fun setListener(listener: OnSelectionCountListener?) {
        this.listener = listener
    }

    inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class CellHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: OriginatorInfo.ScInfo) {
            // チェックボックスの状態は親要素のクリックリスナーで変更される。
            view.cb_frequently_sc.isChecked = item.isFrequently
            view.tv_frequently_sc_name.text = item.name
            // A null or blank path hides the image instead of loading one, so a recycled row does
            // not show the previous image.
            if (item.imagePath.isNullOrBlank()) {
                view.iv_frequently_sc_image.visibility = View.GONE
            } else {
                view.iv_frequently_sc_image.visibility = View.VISIBLE
                Picasso.get()
                    .load(item.imagePath)
                    .into(view.iv_frequently_sc_image)
            }
            // Set on the row wrapper and replaced on every bind, so a tap acts on the row's
            // current item.
            view.cl_wrapper_frequently_sc.setOnClickListener {
                onFrequentlyClick(view, item, this@FrequentlyScAdapter, it)
            }
        }

        @Suppress("unused_parameter")
        private fun onFrequentlyClick(
            rowView: View,
            item: OriginatorInfo.ScInfo,
            adapter: FrequentlyScAdapter,
            view: View
        ) {
            // チェックボックスの状態を変更
            rowView.cb_frequently_sc.isChecked = !rowView.cb_frequently_sc.isChecked

            // フラグを変更
            item.isFrequently = rowView.cb_frequently_sc.isChecked

            // 選択件数リスナーにイベントを通知
            adapter.listener?.let {
                // Counts over every element of scList, not just visible rows; with five items, two
                // of them flagged, flagging a third reports 3.
                val count = adapter.scList.count { item -> item.isFrequently }
                it.onCountChanged(count)
            }
        }
    }
}
