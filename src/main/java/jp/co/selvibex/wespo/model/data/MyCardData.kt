/*
 * Serializable holder that passes card details around as one object. Every field is mutable, and
 * point is the only one with a default, which is null.
 */
package jp.co.selvibex.wespo.model.data

import java.io.Serializable

class MyCardData(
        var kgCd: String?,
        var cardImagePath: String?,
        var status: String?,
        var restrictionText:  String?,
        var jwestFlag: Boolean,
        var kaiinNo: String?,
        var isWespo: Boolean,
        var isIntegrateAgreed: Boolean,
        var integrationTermUrl: String?,
        var point: Int? = null
): Serializable
