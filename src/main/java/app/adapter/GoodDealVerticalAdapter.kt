/*
 * Displays a vertical list of good-deal images with 4dp rounded corners, each as tall as the
 * width-to-height ratio given at construction requires. setContents replaces the whole list, each
 * row loads its image with Picasso, and a tap on a row passes its content to the
 * GoodDealClickListener set with setClickListener.
 */
package app.adapter

import android.annotation.SuppressLint
import android.graphics.Outline
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.GoGoodDealContents

class GoodDealVerticalAdapter(
    private val aspectWidth: Int,
    private val aspectHeight: Int
): RecyclerView.Adapter<GoodDealVerticalAdapter.GoodDealViewHolder>() {

    private var contents = emptyList<GoGoodDealContents.GoGoodDealContent>()
    private var clickListener: GoodDealClickListener? = null
    /**
     * One provider is shared by every inflated row. It rounds the outline to the view's current
     * size and turns on clipping, so the children are cut to those corners. The 4dp radius is
     * converted to pixels, e.g. 12px on a screen with density 3.
     */
    private val outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            view?.let {
                val cornerRadius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4f,
                    it.resources.displayMetrics
                )

                outline?.setRoundRect(0, 0, it.width, it.height, cornerRadius)
                it.clipToOutline = true
            }
        }
    }

    /**
     * Keeps the given list reference and redraws every row, since old and new contents are not
     * compared.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setContents(contents: List<GoGoodDealContents.GoGoodDealContent>) {
        this.contents = contents

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return this.contents.size
    }

    override fun onBindViewHolder(holder: GoodDealViewHolder, position: Int) {
        // getOrNull leaves the holder unbound instead of throwing when position is outside
        // contents.
        this.contents.getOrNull(position)?.let { content ->
            holder.bind(content)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodDealViewHolder {
        return LayoutInflater.from(WespoApplication.appContext).inflate(R.layout.item_go_good_deal_vertical_content, parent, false).apply {
            // The outline provider is attached once when the row is created, not on each bind.
            findViewById<ConstraintLayout>(R.id.goGoodDealVerticalContentLayout).outlineProvider = this@GoodDealVerticalAdapter.outlineProvider
        }.let { GoodDealViewHolder(it) }
    }

    fun setClickListener(listener: GoodDealClickListener?) {
        this.clickListener = listener
    }

    inner class GoodDealViewHolder(view: View): RecyclerView.ViewHolder(view) {
        fun bind(content: GoGoodDealContents.GoGoodDealContent) {
            // Width fills the parent, and height 0 lets ConstraintLayout compute the height from
            // dimensionRatio. With aspectWidth 16 and aspectHeight 9, a 320px-wide image becomes
            // 180px tall. New layout params replace the old ones on every bind.
            itemView.findViewById<ImageView>(R.id.goodDealVerticalImageView).layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
            ).also {
                it.dimensionRatio = "$aspectWidth:$aspectHeight"
                it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
            Picasso.get().load(content.imageUrl).into(itemView.findViewById<ImageView>(R.id.goodDealVerticalImageView))
            // The listener is set again on each bind, so a reused row reports its current content.
            itemView.setOnClickListener {
                onItemClick(content, it)
            }
        }

        private fun onItemClick(content: GoGoodDealContents.GoGoodDealContent, view: View) {
            clickListener?.onClick(content)
        }
    }

    interface GoodDealClickListener {
        fun onClick(content: GoGoodDealContents.GoGoodDealContent)
    }
}
