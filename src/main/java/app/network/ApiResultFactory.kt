/*
 * Maps an HTTP status and an API result code onto ApiStatus values. For HTTP 200, apiCode is
 * compared against the code property of each listed case, and an unmatched code yields Unexpected
 * carrying both numbers. Each other listed HTTP status maps to a fixed object, except 408, which
 * keeps apiCode in RequestTimeout. An unlisted HTTP status also yields Unexpected. The companion
 * extension value exposes the same lookup from ApiStatus, and ApiResultFactory derives a class
 * name and a combined numeric code from a status.
 */
package app.network

import app.network.ApiStatus.*

fun resultFor(httpStatus: Int, apiCode: Int = -1) = when (httpStatus) {
    // when returns the first branch that matches, so if two cases shared a code, the one listed
    // earlier would win. A call without apiCode passes -1, which falls to Unexpected unless some
    // listed code equals -1.
    200 -> when(apiCode) {
        Status200Code0.code -> Status200Code0
        Status200Code10.code -> Status200Code10
        Status200Code11.code -> Status200Code11
        Status200Code20.code -> Status200Code20
        Status200Code21.code -> Status200Code21
        Status200Code22.code -> Status200Code22
        Status200Code31.code -> Status200Code31
        Status200Code32.code -> Status200Code32
        Status200Code33.code -> Status200Code33
        Status200Code35.code -> Status200Code35
        Status200Code36.code -> Status200Code36
        Status200Code37.code -> Status200Code37
        Status200Code39.code -> Status200Code39
        Status200Code40.code -> Status200Code40
        Status200Code41.code -> Status200Code41
        Status200Code90.code -> Status200Code90
        Status200Code104.code -> Status200Code104
        Status200Code115.code -> Status200Code115
        Status200Code122.code -> Status200Code122
        Status200Code123.code -> Status200Code123
        Status200Code124.code -> Status200Code124
        Status200Code138.code -> Status200Code138
        Status200Code139.code -> Status200Code139
        Status200Code140.code -> Status200Code140
        Status200Code141.code -> Status200Code141
        Status200Code142.code -> Status200Code142
        Status200Code143.code -> Status200Code143
        Status200Code145.code -> Status200Code145
        Status200Code146.code -> Status200Code146
        Status200Code147.code -> Status200Code147
        Status200Code148.code -> Status200Code148
        Status200Code149.code -> Status200Code149
        Status200Code150.code -> Status200Code150
        Status200Code152.code -> Status200Code152
        Status200Code153.code -> Status200Code153
        Status200Code201.code -> Status200Code201
        Status200Code600.code -> Status200Code600
        Status200Code1601.code -> Status200Code1601
        Status200Code1602.code -> Status200Code1602
        Status200Code2001.code -> Status200Code2001
        Status200Code2002.code -> Status200Code2002
        Status200Code2101.code -> Status200Code2101
        Status200Code2102.code -> Status200Code2102
        Status200Code3001.code -> Status200Code3001
        Status200Code4001.code -> Status200Code4001
        Status200Code4002.code -> Status200Code4002
        Status200Code4003.code -> Status200Code4003
        Status200Code4004.code -> Status200Code4004
        Status200Code4005.code -> Status200Code4005
        Status200Code4006.code -> Status200Code4006
        Status200Code4007.code -> Status200Code4007
        Status200Code4008.code -> Status200Code4008
        Status200Code4009.code -> Status200Code4009
        Status200Code4010.code -> Status200Code4010
        Status200Code4011.code -> Status200Code4011
        Status200Code4012.code -> Status200Code4012
        Status200Code4013.code -> Status200Code4013
        Status200Code4014.code -> Status200Code4014
        Status200Code4015.code -> Status200Code4015
        Status200Code4100.code -> Status200Code4100
        Status200Code4101.code -> Status200Code4101
        Status200Code4102.code -> Status200Code4102
        Status200Code4103.code -> Status200Code4103
        // This case sits out of numeric order. Because when takes the first match, its position
        // only matters if another listed case has the same code.
        Status200Code135.code -> Status200Code135
        else -> Unexpected(httpStatus, apiCode)
    }
    // ------------------------------------------
    // Add more errors that are not API specific
    // ------------------------------------------
    400 -> Status400Code0
    // For these statuses apiCode is ignored. For example, resultFor(401, 7) gives Status401Code0.
    401 -> Status401Code0
    403 -> Status403Code0
    404 -> Status404Code0
    // Timeouts keep the caller's apiCode. For example, resultFor(408, 5) gives RequestTimeout(5).
    408 -> RequestTimeout(apiCode)
    429 -> Status429Code0
    500 -> Status500Code0
    503 -> Status503Code0
    else -> Unexpected(httpStatus, apiCode)
}

/**
 * Lets callers write ApiStatus.value(404), which gives Status404Code0. This requires ApiStatus to
 * declare a companion object.
 */
fun ApiStatus.Companion.value(httpStatus: Int, apiCode: Int = -1) = resultFor(httpStatus, apiCode)

object ApiResultFactory {
// Returns the Java simple name of the status's runtime class, which is the case name for object
// cases.
fun simpleNameOf(status: ApiStatus) = status::class.java.simpleName

// Concatenates the digits and then parses them. For example, httpStatus 200 with code 4001 gives
// "2004001", which becomes 2004001. A negative code such as -1 gives "500-1", and a result beyond
// the Int range also fails to parse. In both cases toInt throws NumberFormatException.
fun codeOf(status: ApiStatus): Int = "${status.httpStatus}${status.code}".toInt()
}
