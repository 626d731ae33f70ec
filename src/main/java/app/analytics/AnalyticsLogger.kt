package app.analytics

import androidx.core.os.bundleOf
import app.repository.LocalRepository

object AnalyticsLogger {
    /**
     * Returns an empty string when there is no card info or its card number is null.
     */
    suspend fun getWesterCardNumber(): String {
        return LocalRepository().getWesterCardInfo()?.cardNumber ?: ""
    }

    suspend fun homeSettingUpdateHome(isChangeNotificationReceived: Boolean) {
        // A status code that MembershipType.fromCode cannot map ends the call without sending any
        // event.
        val memberType = LocalRepository().getUserStatus().let { MembershipType.fromCode(it) } ?: return
        // "<0 for a dummy-ID member, else 1>-<1 when the flag is off, else 0>"
        val info = "${if (memberType == MembershipType.DummyId) 0 else 1}-${if (!isChangeNotificationReceived) 1 else 0}"
        sendEvent(
            EventName.HomeSettingUpdateHome,
            bundleOf("info" to info)
        )
    }

    suspend fun homeTapBanner() {
        // Like the other tap and topic events, nothing is sent when the user status is
        // unavailable.
        val memberType = getUserStatus() ?: return
        sendEvent(
            EventName.HomeTapBanner,
            bundleOf(
                "user_status" to memberType.value
            )
        )
    }

    suspend fun homeTapService() {
        val memberType = getUserStatus() ?: return
        sendEvent(
            EventName.HomeTapService,
            bundleOf(
                "info" to "${memberType.value}-0"
            )
        )
    }

    suspend fun homeTapTopic(noticeId: Int) {
        val userId = getUserId()
        val memberType = getUserStatus() ?: return
        sendEvent(
            EventName.HomeTapTopic,
            bundleOf(
                "user_status" to "$noticeId-$userId-${memberType.value}"
            )
        )
    }

    suspend fun homeTapTopicFilter() {
        val memberType = getUserStatus() ?: return
        sendEvent(
            EventName.HomeTapTopicFilter,
            bundleOf(
                "user_status" to memberType.value
            )
        )
    }

    suspend fun homeTopicCategoryChange() {
        val memberType = getUserStatus() ?: return
        sendEvent(
            EventName.HomeTopicCategoryChange,
            bundleOf(
                "user_status" to memberType.value
            )
        )
    }

    suspend fun homeTransitionHomeSetting(placement: ButtonPlacement) {
        // The member type is not null-checked here, so this event is sent even when other events
        // would be dropped.
        val memberType = getMemberType()
        sendEvent(
            EventName.HomeTransitionHomeSetting,
            bundleOf(
                "info" to "${placement.value}-${memberType.value}"
            )
        )
    }

    suspend fun login() {
        val westerCardInfo = LocalRepository().getWesterCardInfo()
        // Login is logged only when a card number exists. It does not fall back to an empty string
        // the way getWesterCardNumber does.
        val westerCardNumber = westerCardInfo?.cardNumber.takeIf { it != null } ?: return
        sendEvent(
            EventName.StartAppMemberId,
            bundleOf(
                "member_id" to westerCardNumber
            )
        )
    }

    suspend fun noticeDetail(noticeId: Int) {
        // This is sent regardless of membership status.
        val userId = getUserId()
        sendEvent(
            EventName.TapNewsDetail,
            bundleOf(
                "notice_id" to "$noticeId-${userId}}"
            )
        )
    }

    /**
     * With id 5 this gives "5-<userId>-<member type value>".
     */
    suspend fun openUseRewardDetail(id: Int) {
        val memberType = getUserStatus() ?: return
        val userId = getUserId()
        sendEvent(
            EventName.OpenUseRewardDetail,
            bundleOf(
                "info" to "$id-${userId}-${memberType.value}"
            )
        )
    }

    suspend fun openExchangeRewardDetail(id: Int) {
        val memberType = getUserStatus() ?: return
        val userId = getUserId()
        sendEvent(
            EventName.OpenExchangeRewardDetail,
            bundleOf(
                "info" to "$id-${userId}-${memberType.value}"
            )
        )
    }
}
