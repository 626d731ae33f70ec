/*
 * Serializable list row: an isSection flag plus optional sectionName, scGroupId and ScList.SC.
 */
package jp.co.selvibex.wespo.model.data

import java.io.Serializable

class SCListItem(val isSection: Boolean, val sectionName: String? = null, val scGroupId: Int = 0, val sc: ScList.SC? = null) : Serializable
