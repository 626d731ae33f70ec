/*
 * Opens each screen the way its callers do. Most go through the screen's own launcher; a few use
 * an intent built by hand, one for a result and one with a deep-link Uri. Data objects the callers
 * would pass are fetched first from the rule's server with the member signed in. Each screen is
 * then built from the intent the launcher started and must show its layout inside the shared
 * container once its own loading has finished. Two screens also get a check that a passed value
 * reaches its view.
 */
package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import app.repository.AccountRepository
import app.repository.CardRepository
import app.repository.MailMagazineRepository
import app.repository.PointRepository
import app.repository.RenderingInfoRepository
import app.repository.UserRepository
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.model.data.ExpirationPoints
import jp.co.selvibex.wespo.model.data.ReadTriggerType
import jp.co.selvibex.wespo.model.data.TopicsSearchCondition
import jp.co.selvibex.wespo.model.data.VanishingPointInfo
import jp.co.selvibex.wespo.view.PointView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.junit.Rule
import testing.StandInServerRule
import testing.settleMainLooper

/**
 * Each screen is started through its own launcher, as its callers start it, with the extras they
 * pass (data objects fetched from the stand-in server as the callers get them, taro signed in),
 * and opens with its layout inside the shared shell once its own loading has come back.
 */
@RunWith(RobolectricTestRunner::class)
class ActivityScreensTest {
    /**
     * The rule supplies the local server the repositories call; signInTaro runs before each test
     * so that calls are made as a signed-in member.
     */
    @get:Rule
    val standIn = StandInServerRule()

    @Before
    fun setUp() {
        standIn.signInTaro()
    }

    /**
     * Blocks the test thread until the suspend call returns, so the data is ready before any
     * launcher uses it.
     */
    private fun <T> fetch(call: suspend () -> T): T = runBlocking { call() }

    /** Runs a launcher from a host screen and opens the activity it asked for. */
    private fun open(launch: (Activity) -> Unit): Activity {
        // A plain Activity set up as the caller; launchers only need it to start the next screen.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        launch(host)
        // If the launcher started nothing, this is null and the !! below fails.
        val intent = shadowOf(host).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // Settling the main looper after setup lets the screen's own loading finish before the
        // layout is checked.
        return Robolectric.buildActivity(type, intent).setup().get().also { settleMainLooper() }
    }

    private fun Activity.showsLayout(): Boolean =
        findViewById<ViewGroup>(R.id.subActivityContainer).childCount == 1

    @Test
    fun eachScreenOpensWithItsLayoutAndTheExtrasItsCallersPass() {
        // The card list is fetched once, and its first card is used by every launcher that needs a
        // card.
        val cards = fetch { CardRepository().fetchCardList() }.cardDataList
        val card = cards.first()
        val magazine = fetch { MailMagazineRepository().getMailMagazineInfo(card.kgCd) }
        val rendering = RenderingInfoRepository()
        val westerInfo = fetch { PointRepository().fetchWesterInfo() }!!
        val topic = fetch { rendering.searchTopics(TopicsSearchCondition()) }.section.first().topics.first()
        // Some lambdas call fetch themselves, so that request runs only when that launcher runs.
        val launchers: List<(Activity) -> Unit> = listOf(
            { AppVersionActivity.start(it) },
            { WithdrawalCompleteActivity.start(it) },
            { LoginTypeSelectActivity.start(it) },
            { TopActivity.start(it) },
            { InputMailAddressActivity.start(it, "user@example.com") },
            { InputOnetimePasswordActivity.start(it, "user@example.com") },
            { UpdatePasswordActivity.start(it, 6000) },
            { WithdrawalCertificationActivity.start(it) },
            { CompleteUserInfoActivity.start(it) },
            { CardRegistrationCompleteActivity.start(it, true) },
            { OfflineBarcodeActivity.start(it) },
            { SplashActivity.launch(it) },
            { WalkThroughActivity.start(it, false) },
            { TermsOfServiceActivity.start(it, false) },
            { LoginActivity.start(it) },
            { it.startActivityForResult(Intent(it, ResetPasswordActivity::class.java), 1001) },
            { SendNicknameActivity.start(it) },
            { it.startActivity(Intent(it, WesterResultActivity::class.java).setData(Uri.parse("wespo://wester/result?mode=1&access_token=A-taro"))) },
            { RegisterUserInfoActivity.start(it, true, fetch { AccountRepository().fetchRegisteredUser() }, fetch { AccountRepository().fetchRegisterReward() }) },
            { RootActivity.start(it) },
            { RegisterCardSelectActivity.start(it, cards, true, false, null) },
            { CardTermsOfServiceActivity.start(it, card, false) },
            { ConfirmPinNumberExistenceActivity.start(it, card) },
            { InputCardInfoActivity.start(it, card, true) },
            { CardRegisteredSettingsActivity.start(it, card.kgCd, "0100000002", magazine, false, card.isEnabledShopCode) },
            { RewardActivity.start(it, 10, 10000) },
            { RewardRootActivity.launchExchange(it, 11000) },
            { RewardRootActivity.launchRetained(it, 11000) },
            { RewardRootActivity.launchDepositVariationList(it, 11000) },
            { WesterStatusActivity.start(it, westerInfo, 1, 9000) },
            { PointExpirationDateActivity.start(it, ExpirationPoints().apply { setExpirationPoints(westerInfo.expirationPoints) }, true) },
            { MailMagazineSettingActivity.start(it, fetch { MailMagazineRepository().getRetentionCardList(false) }) },
            { MailMagazineDetailSettingActivity.start(it, 3000, card.kgCd, card.cardName, magazine) },
            { AppNotificationSettingActivity.start(it, fetch { rendering.getScGroupList() }.scGroupList, fetch { rendering.getScList(isPush = true) }.scList) },
            { UpdateNicknameActivity.start(it, fetch { UserRepository().fetchNickName() }.nickname, 6000) },
            { ServiceInfoDetailActivity.start(it, 301, fetch { rendering.getNoticeDetail(301, ReadTriggerType.ServiceInfoList) }.second, ReadTriggerType.ServiceInfoList) },
            { it.startActivity(TopicsDetailRootActivity.buildIntent(it, topic.url, topic.id, null, null, null, null)) },
            { BannerWebSiteActivity.start(it, "${standIn.server.baseUrl}/banner", "Banner") },
            { it.startActivity(Intent(it, CouponListActivity::class.java)) },
        )
        // Screens are opened one at a time, and each one's simple class name is the failure
        // message.
        launchers.forEach { launch ->
            val screen = open(launch)
            assertTrue(screen.javaClass.simpleName, screen.showsLayout())
        }

        // The address passed to the launcher must appear as the subtitle.
        val complete = open { SendNicknameCompleteActivity.start(it, "user@example.com") }
        assertEquals("user@example.com", complete.findViewById<TextView>(R.id.textViewCompleteSubtitle).text.toString())

        // An empty list of vanishing points is enough; only the point total of 1200 is checked on
        // the PointView.
        val points = arrayListOf<VanishingPointInfo.VanishingPoint>()
        val confirmation = open { WithdrawalConfirmationActivity.start(it, 1200, points) }
        assertEquals(1200, confirmation.findViewById<PointView>(R.id.vanishingPointView).point)
    }
}
