/*
 * Feeds a RecyclerView laid out by a StaggeredGridLayoutManager with topic cells, taken either
 * from the first section alone or from several sections. In the multi-section form, each section
 * starts with a full-width header and may end with a full-width footer. updateSections and
 * appendTopics sort and store the topics, then rebuildSectionIndex maps adapter positions to
 * headers and footers; getItemCount, getItemViewType and onBindViewHolder all read those maps, so
 * they must be rebuilt whenever topics change. getItemCount also sets spacePosition, which
 * getItemViewType reads afterwards. Style setters only store color strings that holders apply when
 * bound, and setSpringPosition drives a spring that pulls every visible item's offset back to zero
 * while reporting to an OnSpringListener.
 */
package app.adapter

import android.graphics.Outline
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.emoji.widget.EmojiTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.TopicsList.DisplayType
import jp.co.selvibex.wespo.model.data.TopicsList.Section
import jp.co.selvibex.wespo.model.data.TopicsList.Topic
import jp.co.selvibex.wespo.view.AspectDesignationImageView
import jp.co.selvibex.wespo.view.DynamicBackgroundView
import jp.co.selvibex.wespo.view.TopicsScView

import android.graphics.Color.parseColor

/**
 * displayTypeCode is resolved through DisplayType.fromCode, falling back to SingleSection;
 * showSpaceItem adds one trailing full-width item, only in SingleSection mode and only when there
 * is at least one topic.
 */
class TopicsAdapter(
    displayTypeCode: Int = 1,
    sections: MutableList<Section>? = null,
    private val showSpaceItem: Boolean = false
) : RecyclerView.Adapter<ViewHolder>() {
    var displayType: DisplayType = DisplayType.fromCode(displayTypeCode) ?: DisplayType.SingleSection
        private set
    /**
     * Sorting and appending assign new topic lists to these sections; the header and footer maps
     * below are filled only by rebuildSectionIndex.
     */
    private var sections: MutableList<Section>? = sections
    /**
     * Maps the adapter position of each section header to its title, in section order; empty
     * outside MultiSection.
     */
    private val sectionTitles: MutableMap<Int, String?> = LinkedHashMap()
    /**
     * Maps the adapter position of each footer to the sectionCode that onFooterClick reports; only
     * sections with hasMoreTopics get one.
     */
    private val footerSectionCodes: MutableMap<Int, Int> = LinkedHashMap()
    /**
     * Applied once in FooterViewHolder's init when non-null; bindFooter sets the footer text color
     * again on every bind.
     */
    var footerTextColor: Int? = null
        private set
    private val outlineProvider = RoundedOutlineProvider()
    /**
     * Loaded once per adapter from the app assets and shared by header titles and every cell's
     * TopicsScView.
     */
    private val boldFont = Typeface.createFromAsset(
        WespoApplication.appContext.assets, "fonts/NotoSansCJKjp-Bold.otf"
    )
    /**
     * Index of the trailing space item, or -1 when there is none; written by getItemCount and read
     * by getItemViewType, so it matches the data only after the count has been queried.
     */
    private var spacePosition: Int = -1
    private val springState = FloatValueHolder()
    /**
     * The spring always heads for 0; a damping ratio of 1.0 is critical damping, so the offset
     * settles without overshooting, and 1500 equals SpringForce.STIFFNESS_MEDIUM.
     */
    private val springAnimation = SpringAnimation(springState).apply {
        setSpring(SpringForce().apply {
            setFinalPosition(0.0f)
            setDampingRatio(1.0f)
            setStiffness(1500.0f)
        })
        // Moves every visible item along with the spring value
        addUpdateListener { _, value, _ ->
            recyclerView?.children?.forEach { view ->
                recyclerView?.getChildViewHolder(view)?.itemView?.translationY = value
            }
            scrollListener?.onSpringUpdate(value)
        }
        // Also fires when cancelAnimation stops the spring, so onEnd is reported either way.
        addEndListener { _, _, _, _ -> scrollListener?.onEnd() }
    }
    /**
     * Set while attached so the spring listener can reach the visible children; while null, spring
     * updates move nothing.
     */
    private var recyclerView: RecyclerView? = null
    private var topicListener: OnTopicActionListener? = null
    private var scrollListener: OnSpringListener? = null
    private var scColor: String? = null
    private var scShadowColor: String? = null
    private var scOutlineColor: String? = null
    private var scStrokeColor: String? = null
    private var scStrokeWidth: String? = null
    private var scLetterColor: String? = null
    private var scBorderColor: String? = null
    private var titleColor: String? = null
    private var buttonTextColor: String? = null
    private var buttonBackgroundStart: String? = null
    private var buttonBackgroundEnd: String? = null

    /**
     * Footer positions from the last rebuildSectionIndex; empty in SingleSection mode.
     */
    val footerPositions: Set<Int> get() = footerSectionCodes.keys

    /**
     * Newest first: comparing topic2's date against topic1's is reverse order, which is reverse
     * chronological for fixed-width year-month-day digits. Equal dates, including both null, fall
     * back to descending id, and a null date on only one side compares as equal.
     */
    private fun sortTopics(list: List<Topic>): List<Topic> {
        return list.sortedWith { topic1, topic2 ->
            if (topic1.date == topic2.date) topic2.id.compareTo(topic1.id)
            else topic1.date?.let { date1 -> topic2.date?.compareTo(date1) } ?: 0
        }
    }

    /**
     * Gives each section a header slot, its topic slots and, with hasMoreTopics, a footer slot.
     * Example: sections of 3 topics with more and 2 without give headers at 0 and 5 and a footer
     * at 4, for 8 items.
     */
    private fun rebuildSectionIndex() {
        sectionTitles.clear()
        footerSectionCodes.clear()
        if (displayType == DisplayType.MultiSection) {
            var position = 0
            sections?.forEach { section ->
                sectionTitles[position] = section.title
                // Skips the header plus one slot per topic, landing on the footer position or the
                // next header.
                position += section.topics.size + 1
                if (section.hasMoreTopics) {
                    footerSectionCodes[position] = section.sectionCode
                    position++
                }
            }
        }
    }

    /**
     * Does nothing for a null or empty list; the new topics are sorted among themselves and
     * appended after the existing ones, so the combined list is not re-sorted as a whole.
     */
    fun appendTopics(sectionCode: Int?, list: List<Topic>?) {
        if (!list.isNullOrEmpty()) {
            // A null sectionCode never matches, so those topics go to the first section.
            val section = sections?.find { section -> sectionCode != null && section.sectionCode == sectionCode }
            val newList = sortTopics(list)
            if (section != null) {
                val combinedList = section.topics.toMutableList().apply { addAll(newList) }
                // distinctBy keeps the first occurrence, so an already shown topic wins over a
                // re-delivered one with the same id.
                section.topics = combinedList.distinctBy { topic -> topic.id }
                // Drops the section's footer slot once its further topics have been appended.
                section.hasMoreTopics = false
            } else {
                val firstSection = sections?.firstOrNull()
                val mutableList = if (sections != null && firstSection != null) {
                    firstSection.topics?.toMutableList()
                } else null
                mutableList?.addAll(newList)
                // If the first section's topics are null, that section is given an empty list.
                firstSection?.topics = mutableList?.distinctBy { topic -> topic.id } ?: emptyList()
            }
            // Appending shifts later positions, so headers and footers are re-indexed before the
            // full refresh.
            rebuildSectionIndex()
            notifyDataSetChanged()
        }
    }

    /**
     * Leaves the items at the current offset.
     */
    fun cancelAnimation() {
        springAnimation.cancel()
    }

    /**
     * Used as the date text color of cells bound afterwards; Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    fun setTitleColor(color: String?) {
        titleColor = color
    }

    /**
     * setColors is applied to the footer background only when both colors are non-null.
     */
    fun setButtonBackground(startColor: String?, endColor: String?) {
        buttonBackgroundStart = startColor
        buttonBackgroundEnd = endColor
    }

    /**
     * Footer button text color; null falls back to R.color.main.
     */
    fun setButtonTextColor(color: String?) {
        buttonTextColor = color
    }

    /**
     * These values, like those of the outline, stroke and letter setters, go unparsed to each
     * cell's TopicsScView.setStyle on its next bind.
     */
    fun setScColors(fillColor: String?, shadowColor: String?) {
        scColor = fillColor
        scShadowColor = shadowColor
    }

    fun setScOutlineColor(color: String?) {
        scOutlineColor = color
    }

    fun setScrollListener(listener: OnSpringListener?) {
        scrollListener = listener
    }

    fun setScStroke(strokeColor: String?, strokeWidth: String?) {
        scStrokeColor = strokeColor
        scStrokeWidth = strokeWidth
    }

    fun setScLetterColor(color: String?) {
        scLetterColor = color
    }

    /**
     * Used as the text color of each cell's topic title, falling back to R.color.baseBlack when
     * null.
     */
    fun setScBorderColor(color: String?) {
        scBorderColor = color
    }

    /**
     * Header positions in section order, from the last rebuildSectionIndex.
     */
    val headerPositions: Set<Int> get() = sectionTitles.keys

    fun setTopicListener(listener: OnTopicActionListener?) {
        topicListener = listener
    }

    /**
     * SingleSection counts the first section's topics plus the optional space item, e.g. 5 topics
     * with showSpaceItem give spacePosition 5 and a count of 6; MultiSection counts headers,
     * topics and footers, matching rebuildSectionIndex.
     */
    override fun getItemCount(): Int {
        val itemCount: Int
        if (displayType == DisplayType.SingleSection) {
            itemCount = sections?.firstOrNull()?.topics?.size ?: 0
            if (showSpaceItem && itemCount > 0) {
                spacePosition = itemCount
                return itemCount + 1
            } else {
                spacePosition = -1
            }
        } else {
            spacePosition = -1
            return sectionTitles.keys.size + (sections?.sumOf { section -> section.topics.size } ?: 0) + footerSectionCodes.keys.size
        }
        return itemCount
    }

    /**
     * In SingleSection both maps are empty, so only the space check can make a position something
     * other than a cell.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            sectionTitles.containsKey(position) -> ViewType.Header.code
            footerSectionCodes.containsKey(position) -> ViewType.Footer.code
            showSpaceItem && position == spacePosition -> ViewType.Space.code
            else -> ViewType.Cell.code
        }
    }

    /**
     * Puts the offset at value and starts the spring back toward 0.
     */
    fun setSpringPosition(value: Float) {
        springState.setValue(value)
        springAnimation.start()
    }

    /**
     * Sorts topics in place on the caller's Section objects, keeps a mutable copy of the list, and
     * re-indexes before the full refresh; an unknown code falls back to SingleSection.
     */
    fun updateSections(displayTypeCode: Int, sections: List<Section>?) {
        displayType = DisplayType.fromCode(displayTypeCode) ?: DisplayType.SingleSection
        sections?.forEach { section -> section.topics = sortTopics(section.topics) }
        this.sections = sections?.toMutableList()
        rebuildSectionIndex()
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Headers, footers and the space item set isFullSpan so they stretch across all staggered
     * columns; the casts require a StaggeredGridLayoutManager.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = true
            holder.itemView.layoutParams = layoutParams
            val title = sectionTitles[position]
            // Largest header position, marking the final section's header.
            val lastHeaderPosition = sectionTitles.keys.reduceOrNull { acc, value ->
                if (acc >= value) acc else value
            }
            holder.bindHeader(title, lastHeaderPosition != null && lastHeaderPosition == position)
        } else if (holder is CellViewHolder) {
            when (displayType) {
                DisplayType.SingleSection -> {
                    // Here the adapter position is the topic index, since nothing precedes the
                    // topics and the space item is not a CellViewHolder.
                    sections?.get(0)?.topics?.get(position)?.let { topic ->
                        holder.bindTopic(topic)
                    }
                }
                DisplayType.MultiSection -> {
                    // Index of the section the position belongs to, and the adapter position of its first topic
                    val sectionIndex = sectionTitles.count { entry -> position > entry.key } - 1
                    // Starts at 1 to skip the first header, then each earlier section adds its
                    // topics, its footer if any, and the next header. Example: with sections of 3
                    // topics with more and 2 without, position 6 has headers 0 and 5 before it, so
                    // sectionIndex is 1, itemPosition becomes 1+3+1+1 = 6, and the topic index is
                    // 0.
                    var itemPosition = 0.plus(1)
                    for (i in 0 until sectionIndex) {
                        val section = sections?.get(i)
                        val size = section?.topics?.size ?: 0
                        itemPosition = itemPosition.plus(size).plus(if (section?.hasMoreTopics == true) 1 else 0) + 1
                    }
                    sections?.get(sectionIndex)?.topics?.get(position - itemPosition)?.let { topic ->
                        holder.bindTopic(topic)
                    }
                }
                else -> {}
            }
        } else if (holder is FooterViewHolder) {
            val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = true
            holder.itemView.layoutParams = layoutParams
            // -1 is passed when the position has no footer entry.
            holder.bindFooter(footerSectionCodes[position] ?: -1)
        } else if (holder is SpaceViewHolder) {
            val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = true
            holder.itemView.layoutParams = layoutParams
        }
    }

    /**
     * Views are inflated with the application context, so they take the application theme rather
     * than the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(WespoApplication.appContext)
        return when (ViewType.fromCode(viewType)) {
            ViewType.Header -> HeaderViewHolder(inflater.inflate(R.layout.topic_list_section_header, parent, false))
            ViewType.Cell -> CellViewHolder(inflater.inflate(R.layout.topic_list_item, parent, false))
            ViewType.Footer -> FooterViewHolder(inflater.inflate(R.layout.topic_list_section_footer, parent, false))
            ViewType.Space -> SpaceViewHolder(inflater.inflate(R.layout.topic_list_section_space, parent, false))
        }
    }

    /**
     * Clearing the reference stops spring updates from moving items of a RecyclerView this adapter
     * has left.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * onSpringUpdate gets each offset after visible items have moved; onEnd follows when the
     * spring stops.
     */
    interface OnSpringListener {
        fun onEnd()
        fun onSpringUpdate(value: Float)
    }

    /**
     * onFooterClick receives the tapped footer's sectionCode; onTopicClick receives the bound
     * topic.
     */
    interface OnTopicActionListener {
        fun onFooterClick(sectionCode: Int)
        fun onTopicClick(topic: Topic)
    }

    /**
     * Clips a view to a rectangle with 4dp corners; at a display density of 3.0 the radius is
     * 12px.
     */
    private class RoundedOutlineProvider() : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            if (view != null) {
                val cornerRadius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4.0f, view.resources.displayMetrics
                )
                outline?.setRoundRect(0, 0, view.width, view.height, cornerRadius)
                // Without clipToOutline the outline would shape only the shadow, not the drawn
                // image.
                view.clipToOutline = true
            }
        }
    }

    private enum class ViewType(val code: Int) {
        Header(0),
        Cell(1),
        Footer(2),
        Space(3);

        companion object {
            // Unknown codes are treated as topic cells
            fun fromCode(value: Int): ViewType {
                return when (value) {
                    Header.code -> Header
                    Cell.code -> Cell
                    Footer.code -> Footer
                    Space.code -> Space
                    else -> Cell
                }
            }
        }
    }

    /**
     * Footer holder whose button reports its section's code through onFooterClick.
     */
    inner class FooterViewHolder(private val view: View) : ViewHolder(view) {
        init {
            footerTextColor?.let { color ->
                view.findViewById<TextView>(ViewIds.footerText).setTextColor(color)
            }
        }

        fun bindFooter(sectionCode: Int) {
            view.findViewById<DynamicBackgroundView>(ViewIds.footerBackground).setBackgroundResource(
                DynamicBackgroundView.BackgroundSpec(R.drawable.bg_secondary_white_button).apply {
                    buttonBackgroundStart?.let { startColor ->
                        buttonBackgroundEnd?.let { endColor -> setColors(startColor, endColor) }
                    }
                }
            )
            // buttonTextColor overrides R.color.main when set.
            view.findViewById<TextView>(ViewIds.footerText).setTextColor(
                buttonTextColor?.let { color ->
                    parseColor(color)
                } ?: ContextCompat.getColor(view.context, R.color.main)
            )
            // Replaced on every bind so it reports the section now at this position.
            view.findViewById<ConstraintLayout>(ViewIds.footerButton).setOnClickListener {
                topicListener?.onFooterClick(sectionCode)
            }
        }
    }

    inner class CellViewHolder(private val view: View) : ViewHolder(view) {
        init {
            view.findViewById<AspectDesignationImageView>(ViewIds.topicImage).outlineProvider = outlineProvider
        }

        /**
         * Each bind rewrites image, style, title, date and click handling, so a recycled holder
         * keeps nothing from its last topic except an aspect ratio the new one does not replace.
         */
        fun bindTopic(topic: Topic) {
            view.findViewById<AspectDesignationImageView>(ViewIds.topicImage).adjustViewBounds = true
            // Read as width:height; "16:9" calls setAspectRatio(16, 9), while a string without a
            // colon or with a non-numeric side leaves the ratio untouched.
            topic.imageAspect?.let { aspect ->
                val split = aspect.split(":")
                if (split.size >= 2) {
                    val width = split[0].toIntOrNull()
                    val height = split[1].toIntOrNull()
                    if (width != null && height != null) {
                        view.findViewById<AspectDesignationImageView>(ViewIds.topicImage).setAspectRatio(width, height)
                    }
                }
            }
            if (topic.imagePath.isNullOrEmpty()) {
                // A pending load for the holder's previous topic would otherwise still land in
                // this recycled cell.
                Picasso.get().cancelRequest(view.findViewById<AspectDesignationImageView>(ViewIds.topicImage))
                view.findViewById<AspectDesignationImageView>(ViewIds.topicImage).visibility = View.GONE
                view.findViewById<ImageView>(ViewIds.placeholderImage).visibility = View.VISIBLE
            } else {
                // CellImageCallback switches the image and placeholder visibility once the load
                // finishes.
                Picasso.get().load(topic.imagePath).into(
                    view.findViewById<AspectDesignationImageView>(ViewIds.topicImage), CellImageCallback(view)
                )
            }
            view.findViewById<TopicsScView>(ViewIds.topicScView).apply {
                setStyle(boldFont, scColor, scShadowColor, scOutlineColor, scStrokeColor, scStrokeWidth, scLetterColor)
                setScNames(topic.isNew, topic.scInfo)
            }
            view.findViewById<EmojiTextView>(ViewIds.topicTitle).apply {
                text = topic.title
                setTextColor(scBorderColor?.let { color ->
                    parseColor(color)
                } ?: ContextCompat.getColor(context, R.color.baseBlack))
            }
            // Needs at least eight characters of year, month and day digits; toIntOrNull turns a
            // month of 03 into 3 before R.string.yyyymd formats it, and a non-numeric part becomes
            // null.
            topic.date?.let { date ->
                if (date.length < 8) {
                    view.findViewById<TextView>(ViewIds.topicDate).text = ""
                } else {
                    val values = arrayOf(
                        date.substring(0..3).toIntOrNull(),
                        date.substring(4..5).toIntOrNull(),
                        date.substring(6..7).toIntOrNull()
                    )
                    view.findViewById<TextView>(ViewIds.topicDate).text = String.format(
                        view.resources.getString(R.string.yyyymd), *values
                    )
                }
            } ?: run {
                view.findViewById<TextView>(ViewIds.topicDate).text = ""
            }
            view.findViewById<TextView>(ViewIds.topicDate).setTextColor(
                titleColor?.let { color ->
                    parseColor(color)
                } ?: ContextCompat.getColor(view.context, R.color.black400)
            )
            // Replaced on every bind so the click reports the topic now shown.
            view.setOnClickListener {
                topicListener?.onTopicClick(topic)
            }
        }

        /**
         * Keeps the image and the placeholder mutually exclusive once Picasso reports the outcome.
         */
        inner class CellImageCallback(private val view: View) : Callback {
            override fun onError(e: Exception) {
                view.findViewById<AspectDesignationImageView>(ViewIds.topicImage).visibility = View.GONE
                view.findViewById<ImageView>(ViewIds.placeholderImage).visibility = View.VISIBLE
            }

            override fun onSuccess() {
                view.findViewById<AspectDesignationImageView>(ViewIds.topicImage).visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.placeholderImage).visibility = View.GONE
            }
        }
    }

    inner class HeaderViewHolder(private val view: View) : ViewHolder(view) {
        /**
         * Shows the section title in the shared bold font.
         */
        fun bindHeader(title: String?, isLastSection: Boolean) {
            view.findViewById<TextView>(ViewIds.sectionHeaderTitle).apply {
                text = title
                typeface = boldFont
            }
        }
    }

    /**
     * Empty full-width item after the last topic when showSpaceItem is set; it binds no data.
     */
    inner class SpaceViewHolder(view: View) : ViewHolder(view)
}
