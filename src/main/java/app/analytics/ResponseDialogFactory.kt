/*
 * Turns an API status into a ready-made error dialog, or returns null when the status has no
 * dialog. createDialog runs one when expression from top to bottom and takes the first branch
 * whose status matches. Each branch builds one of several dialog types, with texts read from
 * string resources through appString or appFormattedString. Contact data from the response reaches
 * only the dialogs that can place a call, and subCode affects the message of a single branch. The
 * cancelable flag is set last, and only after a branch has produced a dialog.
 */
package app.analytics

import app.dialog.BaseDialogFragment
import app.dialog.DialCallDialog
import app.dialog.DialCallDialogFragment
import app.dialog.MaintenanceDialog
import app.dialog.ServiceCenterCallDialog
import app.dialog.SimpleDialogFragment
import app.dialog.UpdateRequiredDialogFragment
import app.network.ApiStatus
import app.network.ApiStatus.*
import app.network.ApiResultFactory
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.WespoApplication
import jp.co.selvibex.wespo.model.data.ApiResponseBase

/**
 * Holds no state of its own; its only outside dependency is the application context used for
 * string lookups.
 */
object ResponseDialogFactory {

  /**
   * Callers must handle a null result, because any status not matched by a branch below yields no
   * dialog. isCancelable defaults to false, so dialogs come back non-cancelable unless the caller
   * passes true. subCode and contacts are read only by some branches and ignored by the rest.
   */
  fun createDialog(
    wespoResponseCode: ApiStatus,
    subCode: Int,
    contacts: List<ApiResponseBase.Contact>?,
    isCancelable: Boolean = false
  ): BaseDialogFragment? {
    // A when without a subject tests its branches in order, and the first true condition wins. A
    // new branch placed above an existing one with an overlapping condition would therefore hide
    // it. Every branch compares single status values with == except one, which uses a type check.
    return when {
      // This is the common shape: the code from ApiResultFactory.codeOf plus a title and message
      // resource, with no button labels set. contacts is not used in SimpleDialogFragment branches
      // like this one.
      wespoResponseCode == Status400Code0 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.bad_request_dialog_title),
          message = appString(R.string.bad_request_dialog_message)
        )
      }
      // Unlike the other simple dialogs, this one gets a contact label on its positive button and
      // passes finishWhenDismiss = false explicitly.
      wespoResponseCode == Status404Code0 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.not_found_dialog_title),
          message = appString(R.string.not_found_dialog_message),
          positiveLabel = appString(R.string.contact),
          finishWhenDismiss = false
        )
      }
      // Two statuses share one dialog, so both show the service-unavailable texts.
      wespoResponseCode == Status429Code0 || wespoResponseCode == Status503Code0 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.service_unavailable_dialog_title),
          message = appString(R.string.service_unavailable_dialog_message)
        )
      }
      // Status200Code90 is grouped with Status500Code0, so this status under a 200 response still
      // shows the internal-server-error texts.
      wespoResponseCode == Status200Code90 || wespoResponseCode == Status500Code0 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.internal_server_error_dialog_title),
          message = appString(R.string.internal_server_error_dialog_message)
        )
      }
      // Built with no code, title or message; UpdateRequiredDialogFragment.newInstance is called
      // without arguments here.
      wespoResponseCode == Status200Code11 -> {
        UpdateRequiredDialogFragment.newInstance()
      }
      // Matched with is rather than ==, so any RequestTimeout instance reaches this branch
      // whatever it carries. It is the only branch that sets both a retry label and a close label.
      wespoResponseCode is RequestTimeout -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.request_timeout_dialog_title),
          message = appString(R.string.request_timeout_dialog_message),
          positiveLabel = appString(R.string.retry),
          negativeLabel = appString(R.string.close)
        )
      }
      // MaintenanceDialog receives only a title and message, with no status code. Compare the
      // Status200Code600 branch near the end, which passes nothing at all.
      wespoResponseCode == Status200Code10 -> {
        MaintenanceDialog.newInstance(
          title = appString(R.string.under_maintenance_dialog_title),
          message = appString(R.string.under_maintenance_dialog_message)
        )
      }
      wespoResponseCode == Status200Code21 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.nickname_non_unique_dialog_title),
          message = appString(R.string.nickname_non_unique_dialog_message)
        )
      }
      wespoResponseCode == Status200Code22 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.email_address_non_unique_dialog_title),
          message = appString(R.string.email_address_non_unique_dialog_message)
        )
      }
      // Three statuses share the restricted-account dialog. Only the first contact is passed as
      // tel, so a null or empty contacts list gives a null tel. finishWhenDismiss is true, as in
      // the Status200Code4001 and Status200Code4002 branches. It differs from the
      // ServiceCenterCallDialog branches for Status200Code145, 146 and 150, which pass false.
      wespoResponseCode == Status200Code31 || wespoResponseCode == Status200Code2101 || wespoResponseCode == Status200Code122 -> {
        ServiceCenterCallDialog.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.account_restricted_dialog_title),
          message = appString(R.string.account_restricted_dialog_message),
          tel = contacts?.firstOrNull(),
          finishWhenDismiss = true
        )
      }
      wespoResponseCode == Status200Code33 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.ce_not_linked_dialog_title),
          message = appString(R.string.ce_not_linked_dialog_message)
        )
      }
      // This branch uses the parameter names requestCode, telNo and msg instead of code,
      // title-and-message pairs like the others.
      wespoResponseCode == Status200Code35 -> {
        // Walks contacts, then the first contact, then its first sub-contact, then tel. If
        // contacts is null or empty, or any level has no entry or no tel, the elvis operator
        // supplies an empty string, since number is declared as a non-null String.
        val number: String = contacts?.firstOrNull()?.subContacts?.firstOrNull()?.tel ?: ""
        DialCallDialogFragment.newInstance(
          requestCode = ApiResultFactory.codeOf(wespoResponseCode),
          telNo = number,
          title = appString(R.string.exchange_to_wespo_error_dialog_title),
          msg = appString(R.string.exchange_to_wespo_error_dialog_message)
        )
      }
      wespoResponseCode == Status200Code36 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.exchange_to_jwest_error_dialog_title),
          message = appString(R.string.exchange_to_jwest_error_dialog_message)
        )
      }
      wespoResponseCode == Status200Code37 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.ce_point_update_error_dialog_title),
          message = appString(R.string.ce_point_update_error_dialog_message)
        )
      }
      wespoResponseCode == Status200Code138 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.digital_card_number_depletion_dialog_title),
          message = appString(R.string.digital_card_number_depletion_dialog_message)
        )
      }
      wespoResponseCode == Status200Code201 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.account_registration_restricted_dialog_title),
          message = appString(R.string.account_registration_restricted_dialog_message)
        )
      }
      wespoResponseCode == Status200Code1601 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.point_shortage_dialog_title),
          message = appString(R.string.point_shortage_dialog_message)
        )
      }
      wespoResponseCode == Status200Code1602 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.point_exchange_restricted_dialog_title),
          message = appString(R.string.point_exchange_restricted_dialog_message)
        )
      }
      // This is the only branch that reads subCode. The message resource is formatted with 112
      // when subCode is 19 and with 113 for any other value. For example, subCode 19 gives
      // getString(account_not_found_dialog_message, 112), while subCode 0 or 20 gives 113.
      wespoResponseCode == Status200Code2001 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.account_not_found_dialog_title),
          message = appFormattedString(
            R.string.account_not_found_dialog_message,
            if (subCode == 19) 112 else 113
          )
        )
      }
      wespoResponseCode == Status200Code2002 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.email_sending_restricted_title),
          message = appString(R.string.email_sending_restricted_message)
        )
      }
      wespoResponseCode == Status200Code2102 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.password_mismatch_dialog_title),
          message = appString(R.string.password_mismatch_dialog_message)
        )
      }
      wespoResponseCode == Status200Code3001 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.addable_card_nothing_dialog_title),
          message = appString(R.string.addable_card_nothing_dialog_message)
        )
      }
      // Status200Code123 shares the account-invalid dialog with Status200Code4001. It takes the
      // first contact as tel and finishes on dismiss.
      wespoResponseCode == Status200Code4001 || wespoResponseCode == Status200Code123 -> {
        ServiceCenterCallDialog.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.account_invalid_dialog_title),
          message = appString(R.string.account_invalid_dialog_message),
          tel = contacts?.firstOrNull(),
          finishWhenDismiss = true
        )
      }
      // Status200Code124 is paired with Status200Code4002 in the same way: first contact as tel
      // and finishWhenDismiss true.
      wespoResponseCode == Status200Code4002 || wespoResponseCode == Status200Code124 -> {
        ServiceCenterCallDialog.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.account_status_error_dialog_title),
          message = appString(R.string.account_status_error_dialog_message),
          tel = contacts?.firstOrNull(),
          finishWhenDismiss = true
        )
      }
      wespoResponseCode == Status200Code4005 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.additional_card_pin_mismatch_dialog_title),
          message = appString(R.string.additional_card_pin_mismatch_dialog_message)
        )
      }
      wespoResponseCode == Status200Code4006 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.additional_card_birthday_mismatch_dialog_title),
          message = appString(R.string.additional_card_birthday_mismatch_dialog_message)
        )
      }
      wespoResponseCode == Status200Code4007 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.additional_card_already_registered_dialog_title),
          message = appString(R.string.additional_card_already_registered_dialog_message)
        )
      }
      wespoResponseCode == Status200Code4008 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.exchange_to_jwest_jwest_id_invalid_dialog_title),
          message = appString(R.string.exchange_to_jwest_jwest_id_invalid_dialog_message)
        )
      }
      wespoResponseCode == Status200Code4009 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.exchange_to_jwest_birthday_unregistered_dialog_title),
          message = appString(R.string.exchange_to_jwest_birthday_unregistered_dialog_message)
        )
      }
      // DialCallDialog gets the whole contacts list rather than just its first entry, and it
      // receives null when the caller has no contacts. The same holds for every DialCallDialog
      // branch below.
      wespoResponseCode == Status200Code32 || wespoResponseCode == Status200Code39 -> {
        DialCallDialog.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          tels = contacts,
          title = appString(R.string.ce_already_linked_dialog_title),
          message = appString(R.string.ce_already_linked_dialog_message)
        )
      }
      wespoResponseCode == Status200Code40 -> {
        DialCallDialog.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          tels = contacts,
          title = appString(R.string.birthday_unregistered_dialog_title),
          message = appString(R.string.birthday_unregistered_dialog_message)
        )
      }
      wespoResponseCode == Status200Code4003 -> {
        DialCallDialog.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          tels = contacts,
          title = appString(R.string.additional_card_account_restricted_dialog_title),
          message = appString(R.string.additional_card_account_restricted_dialog_message)
        )
      }
      wespoResponseCode == Status200Code4004 -> {
        DialCallDialog.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          tels = contacts,
          title = appString(R.string.additional_card_account_invalid_dialog_title),
          message = appString(R.string.additional_card_account_invalid_dialog_message)
        )
      }
      // Although it sits among DialCallDialog branches, this status builds a SimpleDialogFragment
      // and passes no contacts.
      wespoResponseCode == Status200Code4010 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.addable_card_account_birthday_pin_dialog_title),
          message = appString(R.string.addable_card_account_birthday_pin_dialog_message)
        )
      }
      wespoResponseCode == Status200Code4011 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.addable_card_registered_dialog_title),
          message = appString(R.string.addable_card_registered_dialog_message)
        )
      }
      wespoResponseCode == Status200Code4012 -> {
        DialCallDialog.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          tels = contacts,
          title = appString(R.string.jwest_card_account_registered_dialog_title),
          message = appString(R.string.jwest_card_account_registered_dialog_message)
        )
      }
      // Status200Code135 is grouped with Status200Code4013 for the invalid-account dialog.
      wespoResponseCode == Status200Code4013 || wespoResponseCode == Status200Code135 -> {
        DialCallDialog.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          tels = contacts,
          title = appString(R.string.jwest_card_account_invalid_dialog_title),
          message = appString(R.string.jwest_card_account_invalid_dialog_message)
        )
      }
      wespoResponseCode == Status200Code4014 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.common_point_exchange_failure_individual_jwest_point_dialog_title),
          message = appString(R.string.common_point_exchange_failure_individual_jwest_point_dialog_message)
        )
      }
      wespoResponseCode == Status200Code4015 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.common_point_exchange_failure_individual_company_point_dialog_title),
          message = appString(R.string.common_point_exchange_failure_individual_company_point_dialog_message)
        )
      }
      wespoResponseCode == Status200Code143 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.coupon_use_failed_error_title),
          message = appString(R.string.coupon_use_failed_error_message)
        )
      }
      // Same dialog type as the account branches above, but with finishWhenDismiss false.
      // Status200Code146 and Status200Code150 below use the same setting.
      wespoResponseCode == Status200Code145 -> {
        ServiceCenterCallDialog.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.wespo_login_failed_dialog_title),
          message = appString(R.string.wespo_login_failed_dialog_message),
          tel = contacts?.firstOrNull(),
          finishWhenDismiss = false
        )
      }
      wespoResponseCode == Status200Code146 -> {
        ServiceCenterCallDialog.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.conversion_wester_point_failed_dialog_title),
          message = appString(R.string.conversion_wester_point_failed_dialog_message),
          tel = contacts?.firstOrNull(),
          finishWhenDismiss = false
        )
      }
      wespoResponseCode == Status200Code147 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.get_reward_point_failed_dialog_title),
          message = appString(R.string.get_reward_point_failed_dialog_message)
        )
      }
      wespoResponseCode == Status200Code148 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.wester_account_create_password_failed_dialog_title),
          message = appString(R.string.wester_account_create_password_failed_dialog_message)
        )
      }
      wespoResponseCode == Status200Code149 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.wester_account_create_failed_dialog_title),
          message = appString(R.string.wester_account_create_failed_dialog_message)
        )
      }
      wespoResponseCode == Status200Code150 -> {
        ServiceCenterCallDialog.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.wester_integration_failed_dialog_title),
          message = appString(R.string.wester_integration_failed_dialog_message),
          tel = contacts?.firstOrNull(),
          finishWhenDismiss = false
        )
      }
      wespoResponseCode == Status200Code152 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.mail_authorization_error_dialog_title),
          message = appString(R.string.mail_authorization_error_dialog_message)
        )
      }
      wespoResponseCode == Status200Code115 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.already_wester_link_dialog_title),
          message = appString(R.string.already_wester_link_dialog_message)
        )
      }
      wespoResponseCode == Status200Code153 -> {
        SimpleDialogFragment.newInstance(
          code = ApiResultFactory.codeOf(wespoResponseCode),
          title = appString(R.string.reset_password_error_dialog_title),
          message = appString(R.string.reset_password_error_dialog_message)
        )
      }
      // This second maintenance branch calls newInstance without a title or message, so the dialog
      // uses whatever defaults MaintenanceDialog.newInstance has.
      wespoResponseCode == Status200Code600 -> {
        MaintenanceDialog.newInstance()
      }
      else -> null
    }?.apply {
      // The safe call runs apply only when a branch produced a dialog, so the null result skips
      // it. Inside apply, the local parameter isCancelable shadows the receiver's property. That
      // is why the left side needs this., while the right side still reads the function argument.
      this.isCancelable = isCancelable
    }
  }

  /**
   * Looks up text through the application context when createDialog runs, so the texts follow the
   * current configuration at that moment. It depends on getAppContext being available before the
   * first call.
   */
  private fun appString(resId: Int): String = WespoApplication.getAppContext().getString(resId)
  /**
   * Calls getString with a format argument, which puts the Int into the resource's placeholder.
   * Only the Status200Code2001 branch uses it.
   */
  private fun appFormattedString(resId: Int, code: Int): String =
    WespoApplication.getAppContext().getString(resId, code)
}
