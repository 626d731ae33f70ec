/*
 * Shows ten shimmering placeholder rows while loading and none otherwise. showSkeleton and
 * showContent switch between the two states, and each redraws the whole list. Binding walks the
 * row's view tree to start or stop every ShimmerLayout in it, and each created row's container
 * gets the shared rounded outline.
 */
package app.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import io.supercharge.shimmerlayout.ShimmerLayout
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds
import jp.co.selvibex.wespo.WespoApplication

class QuestionnaireSkeletonAdapter : RecyclerView.Adapter<QuestionnaireSkeletonAdapter.SkeletonViewHolder>() {

    inner class SkeletonViewHolder(view: View): RecyclerView.ViewHolder(view)

    private var loading = false
    /**
     * One provider serves every row, since it stores no per-view state.
     */
    private val outlineProvider = RoundedOutlineProvider()

    /**
     * Ten fixed rows fill the list while loading, and the count drops to 0 once content is shown.
     */
    override fun getItemCount() = if (loading) {
        10
    } else {
        0
    }

    /**
     * Recurses through view groups but stops at the first ShimmerLayout on each branch, so
     * shimmers nested inside it are not reached separately.
     */
    private fun startShimmer(view: View) {
        if (view is ShimmerLayout) {
            view.startShimmerAnimation()
        } else if (view is ViewGroup) {
            view.children.forEach {
                startShimmer(it)
            }
        }
    }

    private fun stopShimmer(view: View) {
        if (view is ShimmerLayout) {
            view.stopShimmerAnimation()
        } else if (view is ViewGroup) {
            view.children.forEach {
                stopShimmer(it)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showContent() {
        loading = false
        notifyDataSetChanged()
    }

    /**
     * The loading flag read at bind time decides whether the row's shimmers start or stop.
     */
    override fun onBindViewHolder(holder: SkeletonViewHolder, position: Int) {
        if (loading) {
            startShimmer(holder.itemView)
        } else {
            stopShimmer(holder.itemView)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SkeletonViewHolder {
        return SkeletonViewHolder(
            LayoutInflater.from(WespoApplication.getAppContext())
                .inflate(R.layout.item_questionnaire_skeleton, parent, false)
                .apply {
                    findViewById<ConstraintLayout>(ViewIds.skeletonContainer).outlineProvider = this@QuestionnaireSkeletonAdapter.outlineProvider
                }
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showSkeleton() {
        loading = true
        notifyDataSetChanged()
    }
}
