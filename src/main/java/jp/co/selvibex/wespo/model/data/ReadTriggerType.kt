/*
 * Enumerates read triggers, each with a fixed Int rawValue, and of maps a raw Int back to its
 * entry.
 */
package jp.co.selvibex.wespo.model.data

enum class ReadTriggerType(val rawValue: Int) {
    TopicsList(1),
    Push(2),
    Modal(3),
    ServiceInfoList(4),
    ServiceArea(5),
    Banner(6),
    DiscoveryTopics(7),
    Home(8),
    RelationTopics(9),
    CouponList(10),
    Share(11),
    MyPage(12),
    TopicsDetail(14);

    companion object {
        /**
         * Scans values() in order; unmatched input such as 13 or 0 returns null.
         */
        fun of(value: Int): ReadTriggerType? {
            for (type in ReadTriggerType.values()) {
                if (type.rawValue == value)
                    return type
            }
            return null
        }
    }
}
