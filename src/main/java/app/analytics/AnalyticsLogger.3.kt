package app.analytics

import android.os.Bundle
import app.repository.LocalRepository

/**
 * Sends analytics events built from the locally stored membership status.
 */
internal object AnalyticsLogger {

    suspend fun execExchangeReward(k: Int) {
        // No event is sent when the stored status maps to no UserStatus.
        val user = getUserStatus() ?: return

        val params = Bundle().apply {
            // Single "k-userId-status" string, e.g. k = 3 gives "3-<user id>-<status value>".
            putString("info", "$k-${getUserId()}-${user.value}")
        }

        sendEvent(EventName.ExecExchangeReward, params)
    }

    private suspend fun getRegistrationStatus(): MemberType {
        return LocalRepository()
            .getUserStatus()
            .let(MembershipType::fromCode)
            .let(MemberType.converter::convert)
    }

    private suspend fun getUserStatus(): UserStatus? {
        return LocalRepository()
            .getUserStatus()
            .let(MembershipType::fromCode)
            .let(UserStatus.converter::convert)
    }
}
