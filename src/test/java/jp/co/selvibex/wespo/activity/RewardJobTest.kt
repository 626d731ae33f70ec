/*
 * Drives RewardRootActivity for a signed-in member, using the launch helpers the app itself calls.
 * openRewards captures the intent those helpers build. awaitRow, clickIn and awaitShown wait for
 * list rows, dialog fragments and views. The first test follows one reward from exchange to use to
 * history, checking coins and retained rewards in the server's member record. The second checks
 * the history's empty layout and, once the server is stopped, its error layout.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.reward.RetainedRewardUseConfirmDialog
import app.reward.VelveVoCompletedFragment
import app.reward.VelveVoConfirmFragment
import jp.co.selvibex.wespo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.StandInServerRule
import testing.awaitOnMain
import testing.settleMainLooper

/** Rewards opened as My Page's buttons open them: exchange, use and history against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RewardJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Before
    fun signIn() {
        standIn.signInTaro()
    }

    /**
     * The launch helper only starts an activity, so it runs against a plain host Activity. The
     * intent it started is taken from the host's shadow to build RewardRootActivity, keeping the
     * extras as the helper wrote them.
     */
    private fun openRewards(launch: (Activity) -> Unit): RewardRootActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        launch(host)
        return Robolectric.buildActivity(RewardRootActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** The shown row of the list [listId] whose [nameId] reads [name]. */
    private fun RewardRootActivity.row(listId: Int, nameId: Int, name: String): View? =
        findViewById<RecyclerView>(listId)?.takeIf { it.isShown }?.children
            ?.firstOrNull { it.findViewById<TextView>(nameId)?.text?.toString() == name }

    /**
     * When the row is not yet among the list's children, the block scrolls the list 40 pixels and
     * yields null, so each later attempt sees rows further down. Rows never bound would otherwise
     * never appear. It throws when the wait gives up.
     */
    private fun RewardRootActivity.awaitRow(listId: Int, nameId: Int, name: String): View =
        awaitOnMain { row(listId, nameId, name) ?: null.also { findViewById<RecyclerView>(listId)?.scrollBy(0, 40) } }
            ?: throw AssertionError("no row $name")

    /**
     * Waits for a fragment of type D that has a view and fails, naming D's class, when none comes.
     * It then clicks [buttonId] inside that view.
     */
    private inline fun <reified D : DialogFragment> RewardRootActivity.clickIn(buttonId: Int) {
        val dialog = awaitOnMain { supportFragmentManager.fragments.filterIsInstance<D>().firstOrNull()?.view }
        assertNotNull(D::class.simpleName, dialog)
        dialog!!.findViewById<View>(buttonId).performClick()
    }

    private fun RewardRootActivity.awaitShown(id: Int): View? = awaitOnMain { findViewById<View>(id)?.takeIf { it.isShown } }

    @Test
    fun exchangedRewardIsUsedAndMovesToTheHistory() {
        val taro = server.member("taro")!!
        val coins = taro.get("coins").asInt
        val rewards = openRewards { RewardRootActivity.launchExchange(it, 11000) }
        rewards.awaitRow(R.id.reward_exchange_recycler_view, R.id.reward_exchange_item_name, "Cinema ticket").performClick()
        // The detail has loaded once its button has text. With the member's coins, the cinema
        // ticket's button is disabled and shows the coin-shortage string.
        val cinema = awaitOnMain { rewards.findViewById<TextView>(R.id.reward_exchange_detail_exchange_button)?.takeIf { it.text.isNotEmpty() } }!!
        assertFalse(cinema.isEnabled)
        assertEquals(rewards.getString(R.string.reward_exchange_detail_coin_shortage), cinema.text.toString())
        rewards.findViewById<View>(R.id.rewardCloseButton).performClick()

        rewards.awaitRow(R.id.reward_exchange_recycler_view, R.id.reward_exchange_item_name, "Coffee ticket").performClick()
        awaitOnMain { rewards.findViewById<TextView>(R.id.reward_exchange_detail_exchange_button)?.takeIf { it.isEnabled } }!!.performClick()
        rewards.clickIn<VelveVoConfirmFragment>(R.id.exchangeButton)
        rewards.clickIn<VelveVoCompletedFragment>(R.id.retainedButton)
        // Exchanging the coffee ticket through the confirm and completed dialogs takes 10 coins
        // from the member's record on the server.
        assertEquals(coins - 10, taro.get("coins").asInt)

        // The exchanged ticket now appears in the retained list. Opening it shows its comment and
        // an enabled use button.
        rewards.awaitRow(R.id.reward_retained_list, R.id.retainedRewardName, "Coffee ticket")
            .findViewById<View>(R.id.retainedRewardContainer).performClick()
        assertNotNull(awaitOnMain { rewards.findViewById<TextView>(R.id.commentText)?.takeIf { it.isShown && it.text.toString() == "One coffee" } })
        awaitOnMain { rewards.findViewById<View>(R.id.useButton)?.takeIf { it.isShown && it.isEnabled } }!!.performClick()
        rewards.clickIn<RetainedRewardUseConfirmDialog>(R.id.useConfirmButton)
        // The member must hold exactly one retained reward, since single() fails on zero or
        // several. Its id 501 and status 2 are checked only after the screen has gone back to the
        // retained list.
        val used = taro.getAsJsonArray("retained_rewards").single().asJsonObject
        // true.takeIf gives a value only once all three hold: the use button is gone, the retained
        // list is shown again and the list has no coffee row.
        awaitOnMain { true.takeIf { rewards.findViewById<View>(R.id.useButton) == null &&
            rewards.findViewById<View>(R.id.reward_retained_list).isShown && rewards.row(R.id.reward_retained_list, R.id.retainedRewardName, "Coffee ticket") == null } }
        assertEquals(501, used.get("reward_id").asInt)
        assertEquals(2, used.get("reward_status").asInt)
        assertNull(rewards.row(R.id.reward_retained_list, R.id.retainedRewardName, "Coffee ticket"))

        // The header action opens the history, where the used ticket must be listed.
        val historyButton = rewards.findViewById<View>(R.id.rewardHeaderAction)
        assertTrue(historyButton.isShown)
        historyButton.performClick()
        rewards.awaitRow(R.id.reward_history_recycler_View, R.id.rewardHistoryName, "Coffee ticket")
    }

    @Test
    fun historyShowsItsEmptyAndErrorLayouts() {
        // This member has no reward history, so opening it shows the empty layout.
        val rewards = openRewards { RewardRootActivity.launchRetained(it, 11000) }
        settleMainLooper()
        rewards.findViewById<View>(R.id.rewardHeaderAction).performClick()
        assertNotNull(rewards.awaitShown(R.id.reward_history_empty_layout))

        assertTrue(rewards.findViewById<View>(R.id.rewardCloseButton).isShown)
        rewards.findViewById<View>(R.id.rewardCloseButton).performClick()
        // The main looper is settled after closing so the history is fully closed before the
        // server stops. Reopening it then cannot reach the server and shows the error layout.
        settleMainLooper()
        server.stop()
        rewards.findViewById<View>(R.id.rewardHeaderAction).performClick()
        assertNotNull(rewards.awaitShown(R.id.reward_history_error_layout))
    }
}
