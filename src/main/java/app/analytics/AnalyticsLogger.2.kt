package app.analytics

import android.os.Bundle

/**
 * Every event fetches member or user data before sending, and packs its fields into one string
 * joined by "-". A value that itself contains "-" makes the fields impossible to split apart.
 */
object AnalyticsLogger {

    suspend fun attentionBarTap(tab: ButtonKind, isEnabled: Boolean) {
        val status = suspendGetMemberType()
        val bundle = Bundle().apply {
            // An enabled bar encodes as 0 and a disabled one as 2, so disabled with tab value "x"
            // and status "y" gives "x-y-2".
            putString("info", "${tab.value}-${status.value}-${if (isEnabled) 0 else 2}")
        }
        sendEvent(EventName.AttentionBarTap, bundle)
    }

    suspend fun tapMyPageQuestionnaireAnswerLink(targetId: Int) {
        // No event is sent when the user status is null. The same skip applies to each function
        // that returns early here.
        val userStatus = suspendGetUserStatus() ?: return
        val userId = suspendGetUserId()
        val bundle = Bundle().apply {
            putString("info", "${targetId}-${userId}-${userStatus.value}")
        }
        sendEvent(EventName.TapMyPageQuestionnaireAnswerLink, bundle)
    }

    suspend fun tapExchangeReward(targetId: Int) {
        val userStatus = suspendGetUserStatus() ?: return
        val userId = suspendGetUserId()
        val bundle = Bundle().apply {
            putString("info", "${targetId}-${userId}-${userStatus.value}")
        }
        sendEvent(EventName.TapExchangeReward, bundle)
    }

    suspend fun tapMyPageExchangeReward() {
        val userStatus = suspendGetUserStatus() ?: return
        val bundle = Bundle().apply {
            putString("user_status", userStatus.value)
        }
        sendEvent(EventName.TapMyPageExchangeReward, bundle)
    }

    suspend fun useReward(targetId: Int) {
        val userStatus = suspendGetUserStatus() ?: return
        val userId = suspendGetUserId()
        val bundle = Bundle().apply {
            putString("info", "${targetId}-${userId}-${userStatus.value}")
        }
        sendEvent(EventName.UseReward, bundle)
    }

    suspend fun couponListTapUnusable(targetId: Int, status: CouponUsageStatus) {
        // This event is sent without any user status check.
        val userId = suspendGetUserId()
        val bundle = Bundle().apply {
            // This event uses the key "unusable_status" instead of "info".
            putString("unusable_status", "$targetId-$userId-${status.value}")
        }
        sendEvent(EventName.CouponListTapUnusableStatus, bundle)
    }

    suspend fun tapCouponDetailShare(
        targetId: Int,
    ) {
        val memberType = suspendGetMemberType()
        val bundle = Bundle().apply {
            putString("info", "$targetId-${memberType.value}")
        }
        sendEvent(EventName.TapCouponDetailShare, bundle)
    }

    suspend fun couponDetailDialogSelect(targetId: Int, action: RewardUseAction) {
        val userId = suspendGetUserId()
        val bundle = Bundle().apply {
            putString("info", "${targetId}-${userId}-${action.value}")
        }
        sendEvent(EventName.CouponDetailDialogSelect, bundle)
    }

    suspend fun transitionCouponList(
        button: BannerSource,
    ) {
        val status = suspendGetMemberType()
        val bundle = Bundle().apply {
            putString("info", "${button.value}-${status.value}")
        }
        sendEvent(EventName.TransitionCouponList, bundle)
    }

    suspend fun tapMyPageCouponDetailLink(
        targetId: Int,
    ) {
        val userStatus = suspendGetUserStatus() ?: return
        val userId = suspendGetUserId()
        val bundle = Bundle().apply {
            putString("info", "$targetId-$userId-${userStatus.value}")
        }
        sendEvent(EventName.TapMyPageCouponDetailLink, bundle)
    }

    suspend fun tabTap(
        tab: TabKind,
    ) {
        // This logs the user status, not the member type, and skips the event when it is null.
        val status = suspendGetUserStatus() ?: return
        val bundle = Bundle().apply {
            putString("info", "${tab.value}-${status.value}")
        }
        sendEvent(EventName.TabTapWithUserStatus, bundle)
    }
}
