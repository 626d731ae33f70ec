/*
 * Builds a custom toolbar from an inflated layout with a nav icon, a center title or image, and a
 * right-hand icon and text. The three tappable children forward clicks to one optional
 * OnToolbarActionListener held in l; with none set, taps do nothing. The center shows either the
 * title or the image. Setting a non-empty one clears the other by calling the opposite setter with
 * an empty value, which only hides, so the chain ends there.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import kotlinx.android.synthetic.main.view_wespo_toolbar.view.*

/**
 * OSが用意したToolbarだと、
 * テキスト、イメージとアイコンの配置と
 * 各リソースを汎用的に扱えないため、
 * WESPOアプリ独自のToolbarを用意する。
 */
class WespoToolbar: ConstraintLayout {

    /**
     * コンストラクタ
     */
    constructor(context: Context, attributeSet: AttributeSet?): this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int): super(context, attributeSet, defStyleAttr) {
        View.inflate(context, R.layout.view_wespo_toolbar, this)

        setBackgroundColor(context.getColor(R.color.baseWhite))

        // 子Viewが領域外にも描画できるようにする。
        setClipToPadding(false)
        setClipChildren(false)

        // ナビゲーションアイコンがタップされると、
        // Clickイベントを飛ばすだけ
        ivNav.setOnClickListener {
            // The listener is looked up at each tap, so one set after construction still receives
            // clicks.
            l?.let {
                listener -> listener.onNavClick()
            }
        }

        // アクションアイコンがタップされると、
        // Clickイベントを飛ばすだけ
        ivAct.setOnClickListener {
            l?.let {
                listener -> listener.onActIconClick()
            }
        }

        // アクションテキストがタップされると、
        // Clickイベントを飛ばすだけ
        tvAct.setOnClickListener {
            l?.let {
                listener -> listener.onActTextClick()
            }
        }
    }

    /**
     * Toolbarのタップイベントリスナー
     */
    interface OnToolbarActionListener {

        /**
         * ナビゲーションアイコンのタップリスナー
         */
        fun onNavClick() {}

        /**
         * アクションアイコンのタップリスナー
         */
        fun onActIconClick() {}

        /**
         * アクションテキストのタップリスナー
         */
        fun onActTextClick() {}

    }

    /**
     * Toolbarのタップイベントリスナー
     */
    private var l: OnToolbarActionListener? = null

    /**
     * Toolbarのタップ時のイベントハンドラ
     */
    fun setListener(l: OnToolbarActionListener) {
        // Replaces any earlier listener, so only one receives events.
        this.l = l
    }

    /**
     * 中央部のタイトル文字列を設定する。
     * Toolbarに表示させない場合は、空を指定する。
     */
    public fun setTitle(resId: Int) {
        // Resolves the string resource, then behaves as setTitle with text.
        setTitle(context.getString(resId))
    }

    /**
     * 中央部のタイトル文字列を設定する。
     * Toolbarに表示させない場合は、空を指定する。
     */
    public fun setTitle(title: String) {
        // Example: setTitle("Home") shows tvNav with that text and calls setImage(""), which only
        // hides ivImage, so the calls do not loop.
        when(title.isEmpty()) {
            true -> tvNav.visibility = View.GONE
            else -> {
                tvNav.run {
                    text = title
                    visibility = View.VISIBLE
                }
                setImage("")
            }
        }
    }

    /**
     * 中央部のimageを設定する。
     * Toolbarに表示させない場合は、空を指定する。
     */
    public fun setImage(image: String?) {
        when(image.isNullOrEmpty()) {
            true -> ivImage.visibility = View.GONE
            else -> {
                // Picasso loads from the string asynchronously, while ivImage is made visible at
                // once, before the image arrives.
                Picasso.get()
                    .load(image)
                    .into(ivImage)
                ivImage.visibility = View.VISIBLE
                setTitle("")
            }
        }
    }

    /**
     * 中央部のimageを設定する。
     * Toolbarに表示させない場合は、nullを指定する。
     */
    public fun setImage(image: Bitmap?) {
        // A null bitmap hides the image and leaves the title untouched.
        when(image == null) {
            true -> ivImage.visibility = View.GONE
            else -> {
                ivImage.run {
                    setImageBitmap(image)
                    visibility = View.VISIBLE
                }
                setTitle("")
            }
        }
    }

    /**
     * image要素のElevationを変更する
     */
    public fun setImageElevation(elevation: Float) {
        ivImage.elevation = elevation
    }

    /**
     * 左端のアイコンを設定する。
     */
    public fun setNavIcon(resId: Int) {
        // These icon setters only show their views; no method in this class hides ivNav or ivAct.
        ivNav.run {
            setImageResource(resId)
            visibility = View.VISIBLE
        }
    }

    /**
     * 右端のアイコンを設定する。
     */
    public fun setActIcon(resId: Int) {
        ivAct.run {
            setImageResource(resId)
            visibility = View.VISIBLE
        }
    }

    /**
     * 右端のテキストを表示する。
     * 表示させない場合は空文字で上書きする。
     */
    public fun setActText(text: String) {
        // An empty string hides the right-hand text, and any other value shows it.
        when(text.isEmpty()) {
            true -> tvAct.visibility = View.GONE
            else -> {
                tvAct.run {
                    visibility = View.VISIBLE
                    this.text = text
                }
            }
        }
    }
}
