/*
 * One row of a list that is either a section header or an originator entry, told apart by
 * isSection; fields a row does not use keep their defaults.
 */
package jp.co.selvibex.wespo.model.data

import java.io.Serializable

class HomeChangeListItem(val isSection: Boolean,
                         val sectionName: String? = null,
                         val originatorGroupId: Int = 0,
                         val originator: OriginatorList.Originator? = null
) : Serializable
