/*
 * Drives the account drawer of RootActivity, opened for a signed-in member by openAccountDrawer.
 * The first test changes the nickname, first meeting a name already in use, then the password, and
 * proves both by logging in with the new pair. The second makes single requests time out through
 * the server's setTimingOut and checks that each error dialog's retry reaches the intended screen.
 * Server state is read through taro, which looks the member up by mail address on each access.
 */
package jp.co.selvibex.wespo.fragment

import android.app.Activity
import android.view.View
import androidx.fragment.app.DialogFragment
import app.dialog.SimpleDialogFragment
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.activity.LoginActivity
import jp.co.selvibex.wespo.activity.MailMagazineSettingActivity
import jp.co.selvibex.wespo.activity.RootActivity
import jp.co.selvibex.wespo.activity.UpdateNicknameActivity
import jp.co.selvibex.wespo.activity.UpdatePasswordActivity
import jp.co.selvibex.wespo.activity.WithdrawalConfirmationActivity
import jp.co.selvibex.wespo.view.ValidationEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import serviceinfo.OtherAccountMenuFragment
import testing.StandInServerRule
import testing.accountDrawer
import testing.awaitOnMain
import testing.awaitStart
import testing.awaitStarted
import testing.clickText
import testing.openAccountDrawer
import testing.settleMainLooper

/** The account drawer's nickname and password changes, and the retries of its requests. */
@RunWith(RobolectricTestRunner::class)
class AccountJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server
    private val taro get() = server.member("taro@example.com")!!

    /**
     * Only a dialog fragment whose dialog is showing counts, so a dismissed one left in the
     * fragment manager is passed over.
     */
    private inline fun <reified D : DialogFragment> RootActivity.awaitDialog() =
        awaitOnMain { supportFragmentManager.fragments.filterIsInstance<D>().firstOrNull { it.dialog?.isShowing == true } }!!

    @Test
    fun nicknameAndPasswordAreChangedFromTheDrawer() {
        val root = standIn.openAccountDrawer()
        val drawer = root.accountDrawer.requireView()

        drawer.clickText(root.getString(R.string.menu_update_nickname))
        val nickname = root.awaitStarted(UpdateNicknameActivity::class.java)
        val input = nickname.findViewById<ValidationEditText>(R.id.newNicknameInput)
        val update = nickname.findViewById<View>(R.id.nicknameUpdateButton)
        // "jiro" is refused as already in use. A SimpleDialogFragment appears with the non-unique
        // title in its "title" argument, and the server keeps "taro". Closing it with the positive
        // button lets "hanako" be tried, after which the screen finishes and the server holds the
        // new nickname.
        input.setText("jiro")
        update.performClick()
        val inUse = awaitOnMain { nickname.supportFragmentManager.fragments.filterIsInstance<SimpleDialogFragment>().firstOrNull() }
        assertEquals(root.getString(R.string.nickname_non_unique_dialog_title), inUse?.requireArguments()?.getString("title"))
        assertEquals("taro", taro.get("nickname").asString)
        inUse!!.requireView().findViewById<View>(R.id.positiveButton).performClick()
        input.setText("hanako")
        update.performClick()
        awaitOnMain { nickname.isFinishing.takeIf { it } }
        assertEquals("hanako", taro.get("nickname").asString)

        drawer.clickText(root.getString(R.string.menu_update_password))
        val password = root.awaitStarted(UpdatePasswordActivity::class.java)
        // The current password and the new one twice are entered. The screen finishing is the sign
        // of success.
        password.findViewById<ValidationEditText>(R.id.currentPasswordInput).setText("Passw0rd1")
        password.findViewById<ValidationEditText>(R.id.newPasswordInput).setText("Passw0rd9")
        password.findViewById<ValidationEditText>(R.id.newPasswordConfirmInput).setText("Passw0rd9")
        password.findViewById<View>(R.id.passwordUpdateButton).performClick()
        awaitOnMain { password.isFinishing.takeIf { it } }

        // A fresh login with the new nickname in the mail address field and the new password
        // reaches RootActivity. This shows both changes took effect on the server.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<ValidationEditText>(R.id.edit_text_login_mail_address).setText("hanako")
        login.findViewById<ValidationEditText>(R.id.edit_text_login_password).setText("Passw0rd9")
        login.findViewById<View>(R.id.button_login_login).performClick()
        assertNotNull(login.awaitStart(RootActivity::class.java))
    }

    @Test
    fun retriesOfTimedOutRequestsReachTheDrawerAndItsOtherMenu() {
        val root = standIn.openAccountDrawer()
        val account = root.accountDrawer
        // A drawer item whose request times out once; its error's retry reaches the item's screen.
        fun <A : Activity> retried(path: String, item: Int, screen: Class<A>) {
            server.setTimingOut(path)
            account.requireView().clickText(root.getString(item))
            val timeout = root.awaitDialog<SimpleDialogFragment>()
            server.setTimingOut(null)
            timeout.requireView().clickText(root.getString(R.string.retry))
            root.awaitStarted(screen)
        }
        retried("get_nickname", R.string.menu_update_nickname, UpdateNicknameActivity::class.java)
        retried("get_retention_card_list", R.string.menu_update_magazine_setting, MailMagazineSettingActivity::class.java)

        account.requireView().findViewById<View>(R.id.otherMenuItem).performClick()
        // The other-menu fragment lives in the drawer's child fragment manager and is waited for
        // until it has a view.
        val menu = awaitOnMain { account.childFragmentManager.fragments.filterIsInstance<OtherAccountMenuFragment>().firstOrNull { it.view != null } }!!
        server.setTimingOut("get_point_list")
        menu.requireView().findViewById<View>(R.id.withdrawalMenuItem).performClick()
        // The looper is settled first so any further dialog has time to appear. Exactly one
        // showing dialog means the point-list timeout produced a single error.
        settleMainLooper()
        val pointsTimeout = root.awaitDialog<SimpleDialogFragment>()
        assertEquals(1, root.supportFragmentManager.fragments.count { it is DialogFragment && it.dialog?.isShowing == true })
        server.setTimingOut(null)
        // Retrying after the timeout is cleared reaches the withdrawal confirmation screen.
        pointsTimeout.requireView().clickText(root.getString(R.string.retry))
        root.awaitStarted(WithdrawalConfirmationActivity::class.java)
    }
}
