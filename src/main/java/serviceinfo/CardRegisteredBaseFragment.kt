package serviceinfo

import androidx.fragment.app.Fragment

/**
 * A step of the post-registration settings flow hosted by CardRegisteredSettingsActivity. The
 * activity numbers each new step after the top one, keeps one fragment per screen name, and asks
 * the top step whether Back may pop it.
 */
abstract class CardRegisteredBaseFragment : Fragment() {

    /** The number shown as "step N" and passed in as the "stepCount" argument. */
    abstract fun getStepNumber(): Int

    /** Identifies the step, so the same step is never stacked twice. */
    abstract fun getScreenName(): String

    /** True for the steps that show the step number. */
    open fun isStepFragment(): Boolean = false

    /** Whether Back may return from this step to the previous one. */
    open fun canGoBack(): Boolean = true

    open fun clearViewCache() {
    }
}
