package jp.co.selvibex.wespo.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.dialog.CardRegisterAppealDialogFragment
import app.prefs.AppPrefs
import com.google.gson.JsonParser
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.view.ValidationEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import serviceinfo.CardRegisteredInputStoreCodeFragment
import serviceinfo.CardRegisteredMagazineSettingFragment
import serviceinfo.CardRegisteredPushSettingFragment
import serviceinfo.HomeSettingFragment
import serviceinfo.UsedFacilitySettingFragment
import testing.StandInServerRule
import testing.awaitOnMain
import testing.next
import testing.settleMainLooper

/** Taro registers his physical Mall Card from the home prompt, through the five settings steps. */
@RunWith(RobolectricTestRunner::class)
class CardRegistrationJobTest {
    @get:Rule
    val standIn = StandInServerRule()
    /**
     * A getter, so each read goes through the rule and reaches the server it holds for the current
     * test.
     */
    private val server get() = standIn.server

    /** The view of the settings step of type [T] once it is shown. */
    private inline fun <reified T : Fragment> FragmentActivity.step(): View =
        awaitOnMain { supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.view?.takeIf { it.isShown } }!!

    /** The shown row of the list [list] under this view that holds [text]. */
    private fun View.row(list: Int, text: String): View = awaitOnMain {
        // Only attached children are searched, so a row must be laid out to be found. The exact
        // equality check is needed because FIND_VIEWS_WITH_TEXT matches substrings
        // case-insensitively: "Harbour Mall" alone would also hit the "Harbour Mall East" row.
        val rv = findViewById<RecyclerView>(list)
        (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { row ->
            ArrayList<View>().also { row.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.any { (it as TextView).text == text }
        }
    }!!

    /** Card selection with Mall Card chosen, opened as taro does from the Home tab's prompt; "next". */
    private fun chooseMallCard(): FragmentActivity {
        // Harbour Mall gets a second facility, so choosing it as home leads to the facility step.
        server.state.getAsJsonArray("scs").add(JsonParser.parseString(
            """{"id":22,"originator_id":2,"sc_name":"Harbour Mall East","sc_group_id":2,"search_string_list":["east"],"sort_coupon":2}"""))
        // Sign-in and Root come after the state change, so the app sees both Harbour Mall
        // facilities from its first load.
        standIn.signInTaro()
        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        // The Home tab's prompt to register a card, shown on Root as Home shows it; "register".
        CardRegisterAppealDialogFragment.newInstance().show(root.supportFragmentManager, "CardRegisterAppealDialogFragment")
        // DialogFragment.show only commits a transaction, so the main looper must run before the
        // dialog's view exists for findFragmentByTag.
        settleMainLooper()
        root.supportFragmentManager.findFragmentByTag("CardRegisterAppealDialogFragment")!!
            .requireView().findViewById<View>(R.id.cardRegisterButton).performClick()

        val select = root.next()
        // The prompt's register button must lead straight to the card selection screen.
        assertEquals(RegisterCardSelectActivity::class.java, select.javaClass)
        settleMainLooper()
        // Selecting the row does not leave the screen; only nextButton moves on.
        select.findViewById<View>(android.R.id.content).row(R.id.cardRecyclerView, "Mall Card").performClick()
        select.findViewById<View>(R.id.nextButton).performClick()
        // The cast lets the digital test reach supportFragmentManager for its card-type and
        // confirmation dialogs.
        return select as FragmentActivity
    }

    /** Taro's choices on the five settings steps after registration, up to the completion screen. */
    private fun FragmentActivity.passSettingsSteps(): Activity {
        step<CardRegisteredMagazineSettingFragment>().apply {
            // Declining direct mail is what makes the physical test expect delivery_dm 0 under
            // magazines "02".
            findViewById<View>(R.id.notDirectMailReceived).performClick()
            findViewById<View>(R.id.nextButton).performClick()
        }
        step<CardRegisteredPushSettingFragment>().apply {
            // The device-wide switch is turned on first, then the Harbour Mall row's own switch;
            // the physical test expects push "21" true and AppPrefs.isPushEnabled.
            findViewById<Switch>(R.id.pushSwitch).performClick()
            row(R.id.scRecyclerView, "Harbour Mall").findViewById<Switch>(R.id.push_send_switch).performClick()
            findViewById<View>(R.id.applyButton).performClick()
        }
        step<HomeSettingFragment>().apply {
            // Harbour Mall as home leads to the facility step only because chooseMallCard gave it
            // a second facility; the test then expects top_originator_id 2.
            row(R.id.recyclerView, "Harbour Mall").findViewById<View>(R.id.originatorRow).performClick()
            findViewById<View>(R.id.nextButton).performClick()
        }
        step<UsedFacilitySettingFragment>().apply {
            // Harbour Mall East is the id 22 entry added in chooseMallCard, expected as the only
            // element of taro's frequently list.
            row(R.id.recyclerView, "Harbour Mall East").findViewById<View>(R.id.sc_facility_card).performClick()
            findViewById<View>(R.id.nextButton).performClick()
        }
        step<CardRegisteredInputStoreCodeFragment>().apply {
            // Both tests expect "123456" as the card's store_code on the server.
            findViewById<ValidationEditText>(R.id.store_code_edit_text).setText("123456")
            findViewById<View>(R.id.submit_button).performClick()
        }
        // The last step must end on the completion screen, or the assertion fails here.
        return next().also { assertEquals(CardRegistrationCompleteActivity::class.java, it.javaClass) }
    }

    @Test
    fun physicalCardIsRegisteredWithItsSettings() {
        val select = chooseMallCard()
        val terms = select.next()
        terms.findViewById<CheckBox>(R.id.agreeCheckBox).isChecked = true
        // The checkbox is set directly rather than clicked, so only its checked state matters to
        // nextButton.
        terms.findViewById<View>(R.id.nextButton).performClick()
        val pin = terms.next()
        pin.findViewById<View>(R.id.inputCardWithPinButton).performClick()

        val input = pin.next()
        val number = input.findViewById<ValidationEditText>(R.id.cardNumberInput)
        // Eight digits is deliberately too short: after the post, the error names a fixed length
        // of 10, and neither get_card_status nor add_card is requested.
        number.setText("02000001")
        input.findViewById<ValidationEditText>(R.id.pinNumberInput).setText("1234")
        // Clicking the field's inputData opens a DatePickerDialog; updateDate months are
        // zero-based, so (1990, 0, 1) is 1 January 1990.
        input.findViewById<ValidationEditText>(R.id.birthdayInput).findViewById<View>(R.id.inputData).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(1990, 0, 1); getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        input.findViewById<View>(R.id.postButton).performClick()
        settleMainLooper()
        assertEquals(input.getString(R.string.validation_error_numeric_fixed_length_zero_padding, "10"), number.error)
        assertTrue("get_card_status" !in server.requested && "add_card" !in server.requested)
        // Ten digits, 0200000001, passes validation and becomes the card's kaiin_no on the server.
        number.setText("0200000001")
        input.findViewById<View>(R.id.postButton).performClick()

        // A valid post must open CardRegisteredSettingsActivity, which hosts the five steps.
        val settings = input.next() as FragmentActivity
        assertEquals(CardRegisteredSettingsActivity::class.java, settings.javaClass)
        settings.passSettingsSteps()
        val taro = server.member("taro")!!
        // single() also fails if taro ends up with two cards of kg_cd "02".
        val card = taro.getAsJsonArray("cards").map { it.asJsonObject }.single { it.get("kg_cd").asString == "02" }
        assertEquals("0200000001", card.get("kaiin_no").asString)
        assertEquals("123456", card.get("store_code").asString)
        assertEquals(0, taro.getAsJsonObject("magazines").getAsJsonObject("02").get("delivery_dm").asInt)
        assertTrue(taro.getAsJsonObject("push").get("21").asBoolean)
        assertTrue(AppPrefs.isPushEnabled)
        assertEquals(2, taro.get("top_originator_id").asInt)
        assertEquals(listOf(22), taro.getAsJsonArray("frequently").map { it.asInt })
        // Back on the card selection closes it.
        select.onBackPressed()
        assertTrue(select.isFinishing)
    }

    @Test
    fun digitalCardIsIssuedWithItsSettings() {
        // Mall Card also comes as a digital card, under terms of its own.
        server.state.getAsJsonArray("card_types")[1].asJsonObject.apply {
            // The second card type, which the confirmation title must name as Mall Card, is
            // changed to offer a digital card with its own terms URL.
            addProperty("enable_digital_card", true); addProperty("digital_service_terms_url", "http://127.0.0.1/terms/02d")
        }
        val select = chooseMallCard()
        settleMainLooper()
        // Choosing the digital layout leads to the confirmation dialog instead of the physical
        // terms screen.
        select.supportFragmentManager.findFragmentByTag("SelectCardTypeDialogFragment")!!.requireView().findViewById<View>(R.id.digitalLayout).performClick()
        settleMainLooper()
        val confirm = select.supportFragmentManager.findFragmentByTag("ConfirmDigitalCardDialogFragment")!!.requireView()
        assertEquals(select.getString(R.string.confirm_digital_card_title, "Mall Card"), confirm.findViewById<TextView>(R.id.confirmCardTitle).text)
        confirm.findViewById<View>(R.id.mainButton).performClick()
        val terms = select.next()
        // The terms page must load the digital terms URL set above, not the card's usual one.
        assertEquals("http://127.0.0.1/terms/02d", shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        terms.findViewById<CheckBox>(R.id.agreeCheckBox).isChecked = true
        terms.findViewById<View>(R.id.nextButton).performClick()

        (terms.next() as FragmentActivity).passSettingsSteps()
        val card = server.member("taro")!!.getAsJsonArray("cards").map { it.asJsonObject }.single { it.get("kg_cd").asString == "02" }
        assertEquals(2, card.get("card_type").asInt)
        // The server issues the digital card's number: "02" followed by eight digits, ten in all,
        // the same length the physical form requires.
        assertTrue(card.get("kaiin_no").asString.matches(Regex("02\\d{8}")))
        assertEquals("123456", card.get("store_code").asString)
    }
}
