/*
 * Shows questionnaire cards in a RecyclerView and starts a questionnaire when a card or its answer
 * button is tapped. setQuestionnaires stores the list and redraws all rows. Each holder applies a
 * bold typeface loaded once per adapter and the shared rounded outline. bind fills in the image,
 * title, deadline and reward, and an answered, closed or open state. Both tap targets go through
 * the same checks. For an open, unanswered item with a URL, they log the start to AnalyticsLogger
 * and then hand the item to the listener.
 */
package app.adapter

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsLogger
import util.DateUtils
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.QuestionnaireList
import kotlinx.android.synthetic.main.item_questionnaire.view.*

class QuestionnaireAdapter : RecyclerView.Adapter<QuestionnaireAdapter.QuestionnaireHolder>() {
    private var questionnaires: List<QuestionnaireList.QuestionnaireItem> = listOf()
    private val outlineProvider = QuestionnaireOutlineProvider()
    private var listener: OnQuestionnaireClickListener? = null
    // Loaded from assets once when the adapter is built and shared by every holder, rather than
    // once per row.
    private val typeface =
        Typeface.createFromAsset(WespoApplication.appContext.assets, "fonts/NotoSansCJKjp-Bold.otf")

    @SuppressLint("NotifyDataSetChanged")
    fun setQuestionnaires(list: List<QuestionnaireList.QuestionnaireItem>) {
        this.questionnaires = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = questionnaires.size

    override fun onBindViewHolder(holder: QuestionnaireHolder, position: Int) {
        // Out-of-range positions leave the holder unchanged.
        holder.bind(questionnaires.getOrNull(position) ?: return)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionnaireHolder {
        val inflater = LayoutInflater.from(WespoApplication.appContext)
        val view = inflater.inflate(R.layout.item_questionnaire, parent, false)
        view.findViewById<ConstraintLayout>(R.id.cl_wrapper).apply {
            this.outlineProvider = this@QuestionnaireAdapter.outlineProvider
        }
        return QuestionnaireHolder(view)
    }

    // Takes a non-null listener, so this method cannot clear it; until it is called, a tap on an
    // open item only logs analytics.
    fun setListener(l: OnQuestionnaireClickListener) {
        this.listener = l
    }

    interface OnQuestionnaireClickListener {
        fun onQuestionnaireClick(questionnaire: QuestionnaireList.QuestionnaireItem)
    }

    inner class QuestionnaireHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        // The reason text from the layout, shown again for closed items.
        private val closedReasonText: CharSequence = view.tv_reason.text

        init {
            // Fonts are set once per holder because they do not depend on the item.
            view.tv_title.typeface = typeface
            view.tv_status.typeface = typeface
            view.tv_answer_button.typeface = typeface
            view.tv_reason.typeface = typeface
        }

        fun bind(questionnaire: QuestionnaireList.QuestionnaireItem) {
            // 画像表示
            Picasso.get()
                .load(questionnaire.imagePath)
                .into(view.questionnaire_image)

            // タイトル表示
            view.tv_title.text = questionnaire.questionnaireName

            // 回答期限を表示
            val deadlineFrom = DateUtils.parseDate(questionnaire.deadlineFrom)
            val deadlineTo = DateUtils.parseDate(questionnaire.deadlineTo)
            // Both dates must parse; otherwise the deadline is cleared so a recycled card shows no
            // stale dates.
            view.tv_deadline.text = if (deadlineFrom != null && deadlineTo != null) {
                view.resources.getString(
                    R.string.questionnaire_deadline_date_format,
                    deadlineFrom.first,
                    deadlineFrom.second,
                    deadlineFrom.third,
                    deadlineTo.first,
                    deadlineTo.second,
                    deadlineTo.third
                )
            } else {
                ""
            }

            // 獲得ポイントを表示
            if (questionnaire.rewardAmount > 0) {
                // Reached only for positive amounts; zero or less hides the whole point area in
                // the else branch.
                view.cl_point_amount_wrapper.visibility = View.VISIBLE
                view.questionnaire_reward_point.setPoint(questionnaire.rewardAmount)
            } else {
                view.cl_point_amount_wrapper.visibility = View.GONE
            }

            // クリックイベントを登録
            view.cl_wrapper.setOnClickListener {
                // Both listeners are replaced on each bind, so taps act on the item the card now
                // shows.
                onItemClick(questionnaire, this@QuestionnaireAdapter, it)
            }
            view.tv_answer_button.setOnClickListener {
                onAnswerButtonClick(questionnaire, this@QuestionnaireAdapter, it)
            }

            // アンケート回答済みかを表示
            when {
                // 回答済みの場合
                questionnaire.answeredAt.isNotEmpty() -> {
                    // Answered takes precedence over closed: an item with answeredAt set and
                    // isClosed true takes this branch. Each branch sets the wrapper, reason,
                    // button state and text, so nothing from a previous item survives recycling.
                    view.cl_reason_wrapper.visibility = View.VISIBLE
                    view.tv_reason.visibility = View.VISIBLE
                    view.tv_reason.text = view.resources.getString(R.string.questionnaire_answered)
                    view.tv_answer_button.isEnabled = false
                    view.tv_answer_button.text =
                        view.resources.getString(R.string.questionnaire_answered_button)
                }
                // アンケート期限切れの場合
                questionnaire.isClosed -> {
                    view.cl_reason_wrapper.visibility = View.VISIBLE
                    view.tv_reason.visibility = View.VISIBLE
                    // Restores the layout's own reason text, which the answered branch may have
                    // replaced on this recycled view.
                    view.tv_reason.text = closedReasonText
                    view.tv_answer_button.isEnabled = false
                    view.tv_answer_button.text =
                        view.resources.getString(R.string.questionnaire_closed_button)
                }
                // アンケート回答済みでも期限切れでもない場合
                else -> {
                    view.cl_reason_wrapper.visibility = View.GONE
                    view.tv_reason.visibility = View.GONE
                    // Re-enabled because a recycled holder may have been disabled by a closed or
                    // answered item.
                    view.tv_answer_button.isEnabled = true
                    view.tv_answer_button.text =
                        view.resources.getString(R.string.questionnaire_answer_button)
                }
            }
        }

        @Suppress("unused_parameter")
        private fun onItemClick(
            item: QuestionnaireList.QuestionnaireItem,
            adapter: QuestionnaireAdapter,
            view: View
        ) {
            // The row wrapper stays clickable for answered and closed items, so these checks, not
            // the disabled button, block them; an empty URL is also refused.
            if (item.isClosed) return
            if (item.answeredAt.isNotEmpty()) return
            if (item.questionnaireUrl.isEmpty()) return

            // Logged before the listener call, and logged even when no listener is set.
            AnalyticsLogger.trackStartQuestionnaire(item.id)

            adapter.listener?.onQuestionnaireClick(item)
        }

        @Suppress("unused_parameter")
        private fun onAnswerButtonClick(
            item: QuestionnaireList.QuestionnaireItem,
            adapter: QuestionnaireAdapter,
            view: View
        ) {
            // Same three checks as onItemClick, so either tap target starts a questionnaire under
            // identical conditions.
            if (item.isClosed) return
            if (item.answeredAt.isNotEmpty()) return
            if (item.questionnaireUrl.isEmpty()) return

            AnalyticsLogger.trackStartQuestionnaire(item.id)
            adapter.listener?.onQuestionnaireClick(item)
        }
    }
}
