/*
 * Wraps an input field, inputData, with a floating hint label, an optional description and an
 * error message, and picks one of three layouts from styled attributes. Text changes drive the
 * label's visibility through onTextChanged. Focus changes drive its color through
 * updateFocusColor. Assigning error swaps the background, the label color and the description
 * visibility. Password layouts get a toggle that calls onToggled; its listener is dropped on
 * detach and set again on attach. Text and input type are saved in SavedState and reapplied 100 ms
 * later on the stored handler, so a custom handler must be set before restoration.
 */
package jp.co.selvibex.wespo.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat.getColor
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.StyleableAttrs
import jp.co.selvibex.wespo.WespoApplication
import kotlinx.android.synthetic.main.view_validation_edit_text_password.view.*

/**
 * 入力チェック付きEditText
 * Editテキストの下にエラーメッセージを表示するレイアウトを備えた
 * カスタムViewとなる。
 */
class ValidationEditText : ConstraintLayout, TextWatcher, PasswordToggleView.ToggleListener {

    /**
     * エラー表示の切り替え時に、背景やラベルの配色も切り替えるか
     */
    private var isDecorationEnabled = true

    /**
     * Viewのコンストラクタから下記のコンストラクタ以外を呼び出した場合に利用。
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Viewの実装
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Attributes are read by index within StyleableAttrs.WespoTextComponent, and the array is
        // recycled right after, so every value must be read first.
        val ta = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.WespoTextComponent, defStyleAttr, 0)

        val hint = ta.getString(1)
        val description = ta.getString(6)
        // A missing inputType attribute yields TYPE_NULL, which is then applied to the field as it
        // is.
        val inputType = ta.getInt(3, InputType.TYPE_NULL)
        val icon = ta.getDrawable(4)
        // A width below 1 selects the percent layout; for example, 0.6 constrains inputData to 60
        // percent of this view's width, while the default 1 keeps the full-width layouts.
        val editTextWidthPercent = ta.getFloat(5, 1f)
        ta.recycle()

        if (editTextWidthPercent < 1f) {
            View.inflate(context, R.layout.view_validation_edit_text_percent_width, this)
            // The set is cloned from the freshly inflated children, so it must run after
            // inflation; applyTo writes the changed width back.
            ConstraintSet().apply {
                clone(this@ValidationEditText)
                constrainPercentWidth(R.id.inputData, editTextWidthPercent)
                applyTo(this@ValidationEditText)
            }
        } else {
            when (inputType) {
                // Only this exact flag combination gets the toggle layout; a password type with
                // extra flags, or the percent branch, has no passwordToggle, so later uses go
                // through a safe call.
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD -> {
                    // パスワード表示/非表示ボタン付き
                    View.inflate(context, R.layout.view_validation_edit_text_password, this)
                        .run {
                            // The toggle reports each change to onToggled of this view.
                            passwordToggle.setListener(this@ValidationEditText)
                        }
                }
                else -> View.inflate(context, R.layout.view_validation_edit_text, this)
            }
        }

        val currentTypeface = inputData.typeface

        // inputTypeの変更でフォントが変わらないよう退避して戻す。
        inputData.inputType = inputType
        inputData.typeface = currentTypeface

        // A null icon leaves inputIcon with whatever image the inflated layout gives it.
        icon?.let {
            inputIcon.setImageDrawable(it)
        }

        // 任意で指定されたときだけ表示
        setDescription(description)
        // Goes through the hint setter, which copies the hint to both inputData and the floating
        // label.
        this.hint = hint
        inputData.addTextChangedListener(this)
        // A caller of setOnFocusChangeListener replaces this listener, because that override also
        // targets inputData.
        inputData.setOnFocusChangeListener(::updateFocusColor)
        updateHintVisibility()
    }

    /**
     * 入力内容の更新
     */
    fun setText(text: Editable?) {
        inputData.text = text
    }

    /**
     * 入力内容の更新
     */
    fun setText(text: String?) {
        inputData.setText(text)
    }

    /**
     * 入力内容を取得する
     */
    val text: Editable? get() {
        return inputData.text
    }

    /**
     * ヒントラベルの表示/非表示制御
     */
    private fun updateHintVisibility() {
        // Without a hint the label is left as it is; otherwise it keeps its space but stays
        // invisible until text exists, e.g. typing the first character shows it and deleting the
        // last hides it.
        val hint = getHint() ?: return
        // 未入力ならヒントラベルを隠す
        if (text.toString().isEmpty()) {
            activeHintLabel.visibility = View.INVISIBLE
        } else {
            activeHintLabel.visibility = View.VISIBLE
        }
    }

    /**
     * 説明のテキストを設定する
     * 欄上のテキストを指定する
     */
    private fun setDescription(description: String?) {
        // Null and empty are treated alike, and the text is cleared so that the error setter,
        // which checks this text, will not show the description again.
        if (description.isNullOrEmpty()) {
            descriptionText.apply {
                text = null
                visibility = View.GONE
            }
        } else {
            // Visibility is left as the layout or the error setter last set it.
            descriptionText.text = description
        }
    }

    /**
     * テキストウォッチャを追加する
     */
    fun addTextWatcher(listener: TextWatcher) {
        inputData.addTextChangedListener(listener)
    }

    /**
     * フォーカス時の配色設定
     */
    fun updateFocusColor(v: View, hasFocus: Boolean) {
        // Losing focus keeps a red label while an error is visible; gaining focus always clears
        // the error first, which resets the background before the label turns to the main color.
        if (!hasFocus) {
            // エラーメッセージがなければ、色を戻す
            if (errorMessage.visibility != View.VISIBLE) {
                activeHintLabel.setTextColor(getColor(WespoApplication.appContext, R.color.baseBlack))
            }
        } else {
            // 通常時の装飾に戻す
            error = null

            // フォーカス時に統一のカラーを設定する。
            activeHintLabel.setTextColor(getColor(WespoApplication.appContext, R.color.main))
        }
    }

    val selectionEnd: Int get() {
        return inputData.selectionEnd
    }

    /**
     * @return 入力欄のヒントを取得する。
     */
    @JvmName("getInputHint")
    fun getHint(): CharSequence? {
        return inputData.hint
    }

    /**
     * 入力を無効にする
     */
    fun disableInput() {
        // Clearing the key listener together with both input types stops keyboard editing, though
        // setText still changes the content.
        inputData.apply {
            setInputType(InputType.TYPE_NULL)
            setRawInputType(InputType.TYPE_NULL)
            keyListener = null
        }
    }

    /**
     * テキスト変更後に実行
     */
    override fun afterTextChanged(e: Editable?) {
    }

    /**
     * テキスト変更前に実行
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * テキストが変更された際に実行
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Runs on every edit, including programmatic setText, so the label follows the text.
        updateHintVisibility()
    }

    /**
     * 背景を指定する
     */
    override fun setBackground(background: Drawable?) {
        // Redirects the background to inputData, so this call leaves the container's own
        // background unchanged.
        inputData.background = background
    }

    /**
     * エラーメッセージを表示する
     */
    var error: String? = null
        set(error) {
        field = error
        // An empty string counts as no error, just like null.
        if (error.isNullOrEmpty()) {
            errorMessage.visibility = View.GONE
            // With decoration disabled, only the message visibility changes.
            if (!isDecorationEnabled) {
                return
            }
            // エラー表示なし
            inputData.background =
                WespoApplication.appContext.getDrawable(R.drawable.validation_edit_text)

            // A label already in the main color, as while focused, is kept; any other color
            // becomes black.
            if (activeHintLabel.currentTextColor == getColor(
                    WespoApplication.appContext,
                    R.color.main)) {
            } else {
                // 非フォーカス時には黒色にしておく。
                activeHintLabel.setTextColor(getColor(WespoApplication.appContext, R.color.baseBlack))
            }

            // 項目があるなら、表示する
            val hint = descriptionText.text.toString()
            // The description returns only if setDescription left text in it.
            if (!hint.isNullOrEmpty()) {
                descriptionText.visibility = View.VISIBLE
            }
        } else {
            errorMessage.apply {
                text = error
                visibility = View.VISIBLE
            }
            if (!isDecorationEnabled) {
                return
            }

            // The description is hidden while an error is shown and restored when the error is
            // cleared.
            descriptionText.visibility = View.GONE

            // エラー表示あり
            inputData.background =
                WespoApplication.appContext.getDrawable(R.drawable.validation_edit_text_err)
            // 共通のテキストカラー
            activeHintLabel.setTextColor(getColor(WespoApplication.appContext, R.color.baseRed))
        }
    }

    /**
     * ヒントを設定
     */
    var hint: CharSequence? = null
        set(hint) {
        // The backing field holds the hint, while getHint reads it back from inputData.
        field = hint
        inputData.hint = hint
        activeHintLabel.apply {
            text = hint
            // A null hint removes the label from layout, and updateHintVisibility then returns
            // early, so it stays GONE.
            if(hint == null) visibility = View.GONE
        }
        updateHintVisibility()
    }

    /**
     * Viewクリック時の動作を設定
     */
    override fun setOnClickListener(l: OnClickListener?) {
        inputData.setOnClickListener(l)
    }

    /**
     * フォーカス変更時の動作を設定
     */
    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        inputData.setOnFocusChangeListener(l)
    }

    fun findCachedView(id: Int): View? = findViewById(id)

    /**
     * カーソルの項目を設定
     */
    fun setSelection(position: Int) {
        inputData.setSelection(position)
    }

    /**
     * 入力した項目を保持したままテキストを更新する。
     */
    fun setTextKeepState(text: String?) {
        // Unlike setText, this keeps the current selection where it still fits the new text.
        inputData.setTextKeepState(text)
    }

    /**
     * リストア処理に使うHandlerを設定する
     */
    fun setHandle(h: Handler) {
        // onRestoreInstanceState posts to the handler given here.
        handler = h
    }

    fun getHandle(): Handler {
        return handler
    }

    /**
     * 入力値とパスワード表示状態のバックアップ
     */
    override fun onSaveInstanceState(): Parcelable? {
        // Android saves state only for views with an id; when the parent returns nothing, no state
        // is kept and nothing is restored later.
        val superState = super.onSaveInstanceState() ?: return null
        return SavedState(superState).apply {
            // The input type is stored with the text, so restoring also brings back whether the
            // password was shown.
            setText(inputData.text.toString())
            setInputType(inputData.inputType)
        }
    }

    /**
     * 入力値とパスワード表示状態のリストア
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)

        // Restoration runs 100 ms later on the stored handler, after super has restored; state
        // that is not a SavedState is ignored.
        getHandle()!!.postDelayed({
            (state as? SavedState)?.let {
                inputData.setText(it.getText())
                // The typeface is saved and reapplied around the input type change, as in the
                // constructor, so a password type does not switch the font.
                val font = inputData.typeface
                inputData.inputType = it.getInputType()
                inputData.typeface = font
                // Syncs the toggle's checked state with the restored input type; without the
                // toggle layout this does nothing.
                passwordToggle?.setChecked(inputData.inputType == 145)
            }
        }, 100)
    }

    /**
     * PasswordToggleViewのコールバック
     */
    override fun onToggled(isPasswordShown: Boolean) {
        // フォントを退避して入力形式を変更する
        val font = inputData.typeface
        // Shown selects the visible-password variation and hidden selects the plain password
        // variation, both within the text class.
        inputData.inputType = if (isPasswordShown) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else
            InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        inputData.typeface = font

        // Puts the cursor after the last character; for example, with 8 characters it lands at
        // position 8.
        setSelection(inputData.text.length)

    }

    /**
     * このViewが破棄される際に、コールバックを削除する
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Dropping the listener while detached keeps the toggle from calling back into this view.
        passwordToggle?.clearListener()
    }

    /**
     * 再度アタッチされた際に、コールバックを設定し直す
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reattachment restores the listener removed on detach.
        passwordToggle?.setListener(this)
    }

    /**
     * その項目の実態を保存する。
     * バックアップ対象は入力値と入力形式。
     */
    class SavedState : BaseSavedState {

        private var text: String? = ""
        private var inputType: Int = 0

        constructor(superState: Parcelable) : super(superState)

        /**
         * Reads in the same order that writeToParcel writes, text first and then input type;
         * changing one order without the other corrupts restored state.
         */
        constructor(input: Parcel) : super(input) {
            text = input.readString()
            inputType = input.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(text)
            out.writeInt(inputType)
        }

        fun getText(): String? {
            return text
        }

        fun getInputType(): Int {
            return inputType
        }

        fun setText(text: String?) {
            this.text = text
        }

        fun setInputType(inputType: Int) {
            this.inputType = inputType
        }

        /**
         * The companion is named CREATOR so the Parcelable system finds it as the static CREATOR
         * field.
         */
        companion object CREATOR: Parcelable.Creator<SavedState> {
            override fun createFromParcel(i: Parcel): SavedState {
                return SavedState(i)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * テキストのリストアに使うHandler
     */
    private var handler = Handler()
}
