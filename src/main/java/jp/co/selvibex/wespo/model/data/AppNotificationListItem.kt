/*
 * One row of a sectioned notification list: either a section header with a name and group ID, or
 * an item holding a ScList.SC.
 */
package jp.co.selvibex.wespo.model.data

import java.io.Serializable

class AppNotificationListItem(
    // セクションの場合はtrue
    val isSection: Boolean,
    // セクションの場合の名前
    val sectionName: String? = null,
    // セクションの場合のグループID
    val scGroupId: Int = 0,
    // アイテムの場合のSC
    val sc: ScList.SC? = null
) : Serializable
