/*
 * A tappable hashtag chip that stacks an active and an inactive background and label and switches
 * between them when toggled. A tap flips the private selected flag, optionally fades the active
 * background in or out, and then forwards the tap to the caller's listener; setOnClickListener is
 * overridden to store that listener rather than replace the internal handler. setOn sets the state
 * with no animation and no callback. The color, background and close-icon setters restyle the two
 * layers independently, and the close icon image is loaded from a URL with a bundled drawable as
 * the fallback.
 */
package app.decoration

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.emoji.widget.EmojiTextView
import app.analytics.ImageLoader
import com.squareup.picasso.Callback as ImageLoadCallback
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.view.DynamicBackgroundView
import jp.co.selvibex.wespo.view.DynamicBackgroundView.BackgroundSpec
import android.graphics.Color

class HashTagView : ConstraintLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_hash_tag, this)
        // Registers the internal tap handler through super, because this class's own
        // setOnClickListener only stores the external listener.
        super.setOnClickListener(::onTagClicked)

        val inactiveBackground = findViewById<DynamicBackgroundView>(ViewIds.inactiveBackground)
        inactiveBackground.setBackgroundResource(BackgroundSpec.createHashTagInactive())

        val activeBackground = findViewById<DynamicBackgroundView>(ViewIds.activeBackground)
        activeBackground.setBackgroundResource(BackgroundSpec.createGradation())
    }

    /**
     * Formats the tag through a string resource and writes the same text to both labels, so they
     * stay identical whichever one is shown.
     */
    var tagString: String = ""
        set(value) {
            field = value
            val tag = resources.getString(R.string.topics_filter_hash_tag, value)
            findViewById<EmojiTextView>(ViewIds.activeTagText).text = tag
            findViewById<EmojiTextView>(ViewIds.inactiveTagText).text = tag
        }

    private var selected: Boolean = false
    private var clickListener: View.OnClickListener? = null
    /**
     * When false, taps still flip the state but nothing changes visually, and setOn leaves
     * visibility untouched.
     */
    private var animationEnabled: Boolean = false

    /**
     * Swaps label visibility at once, then fades only the active background from 0 to 1 when
     * turning on or from 1 to 0 when turning off, over 300 ms; fillAfter keeps the final alpha.
     */
    private fun animateSelection(on: Boolean) {

        if (on) {
            findViewById<EmojiTextView>(ViewIds.activeTagText).visibility = View.VISIBLE
            findViewById<EmojiTextView>(ViewIds.inactiveTagText).visibility = View.INVISIBLE
        }
        else {
            findViewById<EmojiTextView>(ViewIds.activeTagText).visibility = View.INVISIBLE
            findViewById<EmojiTextView>(ViewIds.inactiveTagText).visibility = View.VISIBLE
        }

        val fromAlpha = if (on) 0f else 1f
        val toAlpha = if (on) 1f else 0f
        findViewById<DynamicBackgroundView>(ViewIds.activeBackground).also {
            val anim = AlphaAnimation(fromAlpha, toAlpha)
            anim.duration = 300L
            anim.fillAfter = true
            anim.setAnimationListener(HashTagFadeListener(on, this))
            it.startAnimation(anim)
        }
    }

    private fun onTagClicked(view: View) {

        selected = !selected

        if (animationEnabled) {
            animateSelection(selected)
        }

        // The listener receives this view after the state has flipped, so getSelected already
        // reports the new value.
        clickListener?.onClick(this)
    }

    fun getSelected(): Boolean {
        return selected
    }

    fun setCloseIconVisible(visible: Boolean) {

        findViewById<ImageView>(ViewIds.closeIcon).apply {
            this.isVisible = visible
        }

        val tagTextLayoutParams = findViewById<ConstraintLayout>(ViewIds.tagTextContainer).layoutParams as MarginLayoutParams
        // With the icon shown the text container has no end margin; with it hidden the end margin
        // copies the start margin so the text sits evenly.
        tagTextLayoutParams.marginEnd = if (visible) 0 else tagTextLayoutParams.marginStart
        findViewById<ConstraintLayout>(ViewIds.tagTextContainer).layoutParams = tagTextLayoutParams
    }

    fun setActiveBackground(backgroundSpec: BackgroundSpec) {
        findViewById<DynamicBackgroundView>(ViewIds.activeBackground).setBackgroundResource(backgroundSpec)
    }

    /**
     * A non-null value is parsed with Color.parseColor, for example "#FF0000", which throws on an
     * unparseable string; null falls back to the base black color resource.
     */
    fun setActiveTextColor(textColor: String?) {
        textColor?.let {
            findViewById<EmojiTextView>(ViewIds.activeTagText).setTextColor(Color.parseColor(it))
        }

        if (textColor == null) {
            findViewById<EmojiTextView>(ViewIds.activeTagText).setTextColor(ContextCompat.getColor(context, R.color.baseBlack))
        }
    }

    fun setAnimationEnable(enable: Boolean) {
        // Disabling hides the active background immediately, so only the inactive background shows
        // from then on.
        animationEnabled = enable
        if (!enable) {
            findViewById<DynamicBackgroundView>(ViewIds.activeBackground).isInvisible = true
        }
    }

    fun setCloseIcon(imageUrl: String?) {
        // Posting to the main looper defers the load until the main thread runs it, whichever
        // thread calls this.
        Handler(Looper.getMainLooper()).post {
            loadCloseIcon(imageUrl, this)
        }
    }

    fun setInactiveBackground(backgroundSpec: BackgroundSpec) {
        findViewById<DynamicBackgroundView>(ViewIds.inactiveBackground).setBackgroundResource(backgroundSpec)
    }

    fun setInactiveTextColor(textColor: String?) {
        textColor?.let {
            findViewById<EmojiTextView>(ViewIds.inactiveTagText).setTextColor(Color.parseColor(it))
        }

        if (textColor == null) {
            findViewById<EmojiTextView>(ViewIds.inactiveTagText).setTextColor(ContextCompat.getColor(context, R.color.baseBlack))
        }
    }

    /**
     * Sets the state without animating or notifying the listener; the labels and active background
     * are only updated when animation is enabled.
     */
    fun setOn(on: Boolean) {

        if (animationEnabled) {
            findViewById<EmojiTextView>(ViewIds.inactiveTagText).isInvisible = on
            findViewById<EmojiTextView>(ViewIds.activeTagText).isInvisible = !on
            findViewById<DynamicBackgroundView>(ViewIds.activeBackground).isInvisible = !on
        }

        selected = on
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        this.clickListener = listener
    }

    companion object {

        private fun loadCloseIcon(imageUrl: String?, tagView: HashTagView) {
            // On a failed load the icon falls back to the bundled delete drawable; a successful
            // load needs no further work.
            ImageLoader.display(imageUrl, tagView.findViewById(ViewIds.closeIcon), callback = object : ImageLoadCallback {
                override fun onError(e: Exception) {
                    tagView.findViewById<ImageView>(ViewIds.closeIcon).setImageResource(R.drawable.ic_icon_v25_parts_tag_delete_red)
                }

                override fun onSuccess() {
                }
            })
        }
    }

    /**
     * Keeps the active background visible for the whole fade: it is shown as a fade-in starts and
     * hidden only after a fade-out ends.
     */
    private class HashTagFadeListener(private val fadeIn: Boolean, private val tagView: HashTagView) : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {
            if (!fadeIn) {
                tagView.findViewById<DynamicBackgroundView>(ViewIds.activeBackground).isInvisible = true
            }
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationStart(animation: Animation?) {
            if (fadeIn) {
                tagView.findViewById<DynamicBackgroundView>(ViewIds.activeBackground).isVisible = true
            }
        }
    }
}
