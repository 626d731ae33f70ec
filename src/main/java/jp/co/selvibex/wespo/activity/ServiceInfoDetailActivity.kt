/*
 * Shows one notice in full: its title, an optional image sized to a given aspect ratio, a
 * formatted date, the body text and an optional external link. The detail either comes with the
 * launching intent or, when it is absent, is fetched through the view model using id and trigger;
 * the fetched result then marks the id as read before it is bound. onNewIntent clears the carried
 * detail and reruns the same load path, so a new notice is always fetched. Load-state changes show
 * or hide progress, close the screen on one specific API status and pass other failures to the
 * shared error handling.
 */
package jp.co.selvibex.wespo.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.emoji.widget.EmojiTextView
import app.analytics.ActivityExtraDelegate
import app.analytics.AnalyticsLogger
import com.squareup.picasso.Callback as ImageLoadCallback
import app.network.ApiStatus
import app.prefs.AppPrefs
import app.validation.ApiException as ValidationError
import app.viewmodel.BaseViewModel
import app.viewmodel.ServiceInfoDetailViewModel
import com.squareup.picasso.Picasso
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.model.data.NoticeDetail
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.view.AspectDesignationImageView

class ServiceInfoDetailActivity : BaseActivity() {

    companion object {
        /**
         * The analytics sync runs before the null check on context, so it still happens when
         * nothing is launched. The extra keys "id" and "trigger" match the keys onNewIntent reads
         * back.
         */
        fun start(
            context: Context?,
            id: Int,
            noticeDetail: NoticeDetail?,
            trigger: ReadTriggerType
        ) {
            AnalyticsLogger.syncNoticeAsync(id)
            return context?.run {
                @Suppress("NAME_SHADOWING")
                val intent = Intent(context, ServiceInfoDetailActivity::class.java)
                intent.putExtra("id", id)
                intent.putExtra("noticeDetail", noticeDetail)
                intent.putExtra("trigger", trigger)
                startActivity(intent)
            } ?: Unit
        }
    }

    private lateinit var viewModel: ServiceInfoDetailViewModel

    /**
     * Each of the three properties below is backed by its own delegate, and onNewIntent replaces
     * their values through the private setters.
     */
    private val idDelegate = ActivityExtraDelegate<Int>()
    private val noticeDetailDelegate = ActivityExtraDelegate<NoticeDetail?>()
    private val triggerDelegate = ActivityExtraDelegate<ReadTriggerType>()

    var id: Int by idDelegate
        private set
    var noticeDetail: NoticeDetail? by noticeDetailDelegate
        private set
    var trigger: ReadTriggerType by triggerDelegate
        private set

    /**
     * -1 is the fallback onNewIntent uses when the id extra is missing, so no id is stored in that
     * case. The stored list is copied, or an empty one is started when none is stored, then the id
     * is appended and the whole list is written back.
     */
    private fun saveReadNoticeId() {
        if (id != -1) {
            val readNoticeIds =
                (AppPrefs.settings.readNoticeIds?.toMutableList() ?: mutableListOf())
                    .apply { add(id) }
            AppPrefs.settings.readNoticeIds = readNoticeIds
        }
    }

    /**
     * A carried detail is bound at once and is not marked as read; otherwise the fetch result
     * arrives through the observer set up in onCreate.
     */
    private fun loadDetail() {
        val savedNoticeDetail = noticeDetail
        if (savedNoticeDetail != null) {
            bindNoticeDetail(savedNoticeDetail)
        } else {
            viewModel.getNoticeDetail(id, trigger)
        }
        findViewById<ImageView>(ViewIds.closeButton).setOnClickListener { finish() }
    }

    private fun bindNoticeDetail(noticeDetail: NoticeDetail) {
        val noticeDetailImage = findViewById<AspectDesignationImageView>(ViewIds.noticeImage)
        noticeDetailImage.adjustViewBounds = true
        // Clears any earlier drawable so a rebind does not briefly show the previous notice's
        // image.
        noticeDetailImage.setImageDrawable(null)
        // For example "16:9" gives a 16 by 9 ratio. "16" has only one part and "a:9" has a part
        // that is not a number, so both are skipped and the view keeps whatever ratio it already
        // had.
        noticeDetail.imageAspect?.split(":")?.takeIf { it.size >= 2 }?.let { aspect ->
            val width = aspect[0].toIntOrNull()
            val height = aspect[1].toIntOrNull()
            if (width != null && height != null) {
                noticeDetailImage.setAspectRatio(width, height)
            }
        }

        // The title's top anchor changes with the image: with no image path it sits below the
        // spacer with a 12dp margin, and with an image it sits below the image with a 28dp margin.
        if (noticeDetail.imagePath.isNullOrEmpty()) {
            noticeDetailImage.visibility = View.GONE
            findViewById<EmojiTextView>(ViewIds.noticeTitle).layoutParams =
                (findViewById<EmojiTextView>(ViewIds.noticeTitle).layoutParams as ConstraintLayout.LayoutParams)
                    .also {
                        it.topToBottom = findViewById<Space>(ViewIds.titleTopSpace).id
                        it.topMargin = resources.getDimensionPixelSize(R.dimen.margin_12dp)
                    }
        } else {
            noticeDetailImage.visibility = View.VISIBLE
            Picasso.get().load(noticeDetail.imagePath)
                .into(noticeDetailImage, object : ImageLoadCallback {
                    override fun onSuccess() {
                    }

                    // A failed load shows a gray square instead, so the space kept by the aspect
                    // ratio is not left empty.
                    override fun onError(e: Exception) {
                        findViewById<AspectDesignationImageView>(ViewIds.noticeImage)
                            .setImageResource(R.drawable.bg_gray_square)
                    }
                })
            findViewById<EmojiTextView>(ViewIds.noticeTitle).layoutParams =
                (findViewById<EmojiTextView>(ViewIds.noticeTitle).layoutParams as ConstraintLayout.LayoutParams)
                    .also {
                        it.topToBottom = noticeDetailImage.id
                        it.topMargin = resources.getDimensionPixelSize(R.dimen.margin_28dp)
                    }
        }

        findViewById<EmojiTextView>(ViewIds.noticeTitle).text = noticeDetail.title

        // The first eight characters are read as a four-digit year, a two-digit month and a
        // two-digit day. Each part is parsed to Int, so a month of "03" is formatted as 3, and a
        // part that is not a number goes to the format as null. Values shorter than eight
        // characters clear the text.
        val date =
            noticeDetail.date?.also { date ->
                if (date.length < 8) {
                    findViewById<TextView>(ViewIds.noticeDate).text = ""
                } else {
                    arrayOf(
                        date.slice(0..3).toIntOrNull(),
                        date.slice(4..5).toIntOrNull(),
                        date.slice(6..7).toIntOrNull()
                    ).let { dateDigits ->
                        findViewById<TextView>(ViewIds.noticeDate).text =
                            String.format(getString(R.string.yyyymd), *dateDigits)
                    }
                }
            }
        // also returns its receiver, so date is null only when the notice has no date, and that
        // case clears the text here.
        if (date == null) {
            findViewById<TextView>(ViewIds.noticeDate).text = ""
        }

        findViewById<EmojiTextView>(ViewIds.noticeContent).text = noticeDetail.content

        if (noticeDetail.detailUrl.isNullOrEmpty()) {
            findViewById<TextView>(ViewIds.detailLink).visibility = View.GONE
        } else {
            findViewById<TextView>(ViewIds.detailLink).apply {
                setOnClickListener {
                    // Logs this screen's current id, not an id captured when the listener was set.
                    AnalyticsLogger.trackNewsDetailHereTap(this@ServiceInfoDetailActivity.id)
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(noticeDetail.detailUrl))
                    startActivity(browserIntent)
                }
                visibility = View.VISIBLE
            }
        }

        findViewById<ScrollView>(ViewIds.scrollView).apply {
            // Raises the close button above the content only while the view is scrolled away from
            // the top, and drops it to 0 again at the top.
            setOnScrollChangeListener { _, _, scrollY, _, _ ->
                val elevation = if (scrollY != 0) {
                    this@ServiceInfoDetailActivity.resources.getDimension(R.dimen.elevation_button_shadow_2)
                } else 0f
                this@ServiceInfoDetailActivity.findViewById<ImageView>(ViewIds.closeButton).translationZ = elevation
            }
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_no_animation_in, R.anim.activity_slide_out_bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_info_detail)

        viewModel = ServiceInfoDetailViewModel.getInstance(this).also {
            // The observer destructures the emitted value and uses its first component as the
            // detail.
            it.observeNoticeDetailActivity(this) { (noticeDetail) ->
                saveReadNoticeId()
                bindNoticeDetail(noticeDetail)
            }
            it.observeLoadStateInActivity(this) {
                it ?: return@observeLoadStateInActivity
                when (it) {
                    is BaseViewModel.LoadState.Idle -> Unit
                    is BaseViewModel.LoadState.Loading -> {
                        showLoading()
                    }
                    is BaseViewModel.LoadState.Success -> {
                        hideProgress()
                    }
                    is BaseViewModel.LoadState.LoadFailure -> {
                        hideProgress()
                        // A ValidationError with status Status200Code41 closes the screen. Any
                        // other cause, including other statuses, goes to the common handler.
                        when (it.cause) {
                            is ValidationError -> {
                                when (it.cause.status) {
                                    is ApiStatus.Status200Code41 -> {
                                        finish()
                                    }
                                    else -> super.handleCommonError(it.cause)
                                }
                            }
                            else -> super.handleCommonError(it.cause)
                        }
                    }
                }
            }
        }
        // Runs after the observers are registered, so a fetch started here has its result and load
        // state observed.
        loadDetail()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)

        // Clearing the detail makes loadDetail fetch by the new id instead of rebinding the old
        // notice. Any detail extra in the new intent is not read.
        noticeDetail = null
        id = intent.extras?.getInt("id", -1) ?: -1
        trigger = intent.extras?.get("trigger") as ReadTriggerType
        AnalyticsLogger.syncNoticeAsync(id)
        loadDetail()
    }

    override fun onPositiveClick(requestCode: Int) {
        when (requestCode) {
            // Retry loading the notice detail
            "4089".toInt() -> {
                // Uses the current id and trigger, which onNewIntent may have replaced since the
                // first load.
                viewModel.getNoticeDetail(id, trigger)
            }
            else -> super.onPositiveClick(requestCode)
        }
    }

}
