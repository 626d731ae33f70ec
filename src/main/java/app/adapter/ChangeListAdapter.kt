/*
 * Shows a RecyclerView list that mixes section header rows and originator rows, and picks each
 * row's layout from the item's isSection flag. Originator rows load an icon with Picasso. They
 * show a select or change button, or a grey setting button for the top originator, plus a favorite
 * star. Taps on the button or the star go to the ChangeListener set through setListener. filter
 * and findPositionByGroupId search the same items list without changing it.
 */
package app.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.HomeChangeListItem
import jp.co.selvibex.wespo.model.data.OriginatorList

class ChangeListAdapter(
    val items:List<HomeChangeListItem>,
    private val configured:Boolean,
    val font:Typeface): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object{
        /**
         * getItemViewType returns these codes and onCreateViewHolder compares against them to pick
         * the layout, so the two must stay in step.
         */
        enum class ChangeItemType(val code: Int){
            Section(0),Contents(1)
        }
    }

    /**
     * Set through setListener. While it is null, taps on the select button and the star do
     * nothing, because both handlers use a safe call.
     */
    var listener: ChangeListener? = null
        private set

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if(items[position].isSection) ChangeItemType.Section.code
                else ChangeItemType.Contents.code
    }

    /**
     * Dispatches on the holder's class rather than on the view type, and any other holder class is
     * left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ChangeItemViewHolder) {
            holder.bind(items[position])
        }else if (holder is SectionViewHolder){
            holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if(viewType == ChangeItemType.Section.code){
            val sectionView = LayoutInflater.from(WespoApplication.appContext).inflate(R.layout.home_change_section_list_item, parent, false)

            SectionViewHolder(sectionView)
        }else{
            val itemView = LayoutInflater.from(WespoApplication.appContext).inflate(R.layout.home_change_list_item, parent, false)

            ChangeItemViewHolder(itemView, configured)
        }
    }

    interface ChangeListener{
        fun onOriginatorSelected(originator: OriginatorList.Originator)

        fun onFavoriteChanged(id:Int, isFavorite:Boolean)
    }

    fun setListener(l: ChangeListener?){
        listener = l
    }

    /**
     * Drops section rows and items without an originator. It keeps items where at least one entry
     * of searchStringList contains word as a case-sensitive substring, tested with String.indexOf.
     * An empty word matches every such item, because indexOf of an empty string returns 0. For
     * example, word "ab" keeps an item whose list holds "xaby" but drops one holding only "AB".
     * The result is a new list and items is not changed.
     */
    fun filter(word:String):List<HomeChangeListItem>{
        val item = items.filter { !it.isSection }
        return item.filter {
            val searchList =it.originator?.searchStringList ?: return@filter false
            for(str in searchList){
                if(str.indexOf(word) >= 0){
                    return@filter true
                }
            }
            return@filter false
        }
    }

    /**
     * Returns the index of the first item whose originatorGroupId equals groupId, scanning from
     * the top. When nothing matches it returns 0, the same value as a match on the first row.
     */
    fun findPositionByGroupId(groupId: Int):Int{
        for((index,item) in this.items.withIndex()){
            if(item.originatorGroupId == groupId){
                return index
            }
        }

        return 0
    }

    /**
     * Inner class so that the click handlers can reach the adapter's listener. configured chooses
     * the button label for originators that are not the top one.
     */
    inner class ChangeItemViewHolder(
        view: View,
        val configured:Boolean
    ): RecyclerView.ViewHolder(view) {

        fun bind(item: HomeChangeListItem){
            // Without an originator, bind returns before touching any view, so the row keeps
            // whatever an earlier bind left in it.
            val originator = item.originator ?: return
            Picasso.get().load(originator.imagePath).into(itemView.findViewById<ImageView>(R.id.changeListIcon))
            itemView.findViewById<TextView>(R.id.changeListOriginatorName).text = originator.originatorName
            // Both branches set the click listener, text colour, label and background, so a
            // recycled row never keeps the other style. The top originator's button gets no click
            // handler and a grey look.
            if(originator.isTopOriginator){
                itemView.findViewById<TextView>(R.id.changeListSelectButton).setOnClickListener(null)
                itemView.findViewById<TextView>(R.id.changeListSelectButton).setTextColor(ContextCompat.getColor(WespoApplication.appContext, R.color.black300))
                itemView.findViewById<TextView>(R.id.changeListSelectButton).text = itemView.context.getText(R.string.home_change_setting)
                itemView.findViewById<TextView>(R.id.changeListSelectButton).setBackgroundResource(R.drawable.bg_gray_round)
            }else {
                itemView.findViewById<TextView>(R.id.changeListSelectButton).setOnClickListener {
                    onSelectClick(item, it)
                }
                itemView.findViewById<TextView>(R.id.changeListSelectButton).setTextColor(ContextCompat.getColor(WespoApplication.appContext, R.color.main))
                itemView.findViewById<TextView>(R.id.changeListSelectButton).text = getSelectLabel(configured)
                itemView.findViewById<TextView>(R.id.changeListSelectButton).setBackgroundResource(R.drawable.bg_secondary_red_button)
            }

            // The state sent is the negation of the current isFavorite. The adapter does not
            // change the item, so the star below changes only when the row is bound again with
            // updated data.
            itemView.findViewById<ImageView>(R.id.tes_imageView15).setOnClickListener {
                onFavoriteClick(item,it)
            }

            // star drawable: favorite / not favorite
            if(originator.isFavorite){
                itemView.findViewById<ImageView>(R.id.tes_imageView15).setImageResource(R.drawable.ic_favorite_on)
            }else{
                itemView.findViewById<ImageView>(R.id.tes_imageView15).setImageResource(R.drawable.ic_favorite_off)
            }
        }

        private fun onFavoriteClick(item: HomeChangeListItem, view: View) {
            listener?.onFavoriteChanged(item.originator!!.id, !item.originator.isFavorite)
        }

        private fun onSelectClick(item: HomeChangeListItem, view: View) {
            listener?.onOriginatorSelected(item.originator!!)
        }

        /**
         * Returns the change string when configured is true, otherwise the select string.
         */
        private fun getSelectLabel(configured:Boolean):String{
            return if(configured){
                itemView.context.getString(R.string.home_change_change)
            }else itemView.context.getString(R.string.home_change_select)
        }
    }

    inner class SectionViewHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * Section titles use the font passed to the adapter's constructor.
         */
        fun bind(item: HomeChangeListItem){
            itemView.findViewById<TextView>(R.id.sectionTitle).apply {
                text = item.sectionName
                typeface = font
            }
        }
    }
}
