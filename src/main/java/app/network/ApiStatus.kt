/*
 * Pairs an HTTP status with a numeric business code returned by the API. Each known pair is a
 * singleton object, and the two data classes at the end carry values that are not listed. Objects
 * compare only by identity, while the data classes compare by their constructor values. So
 * Unexpected(200, 0) equals another Unexpected(200, 0) but never Status200Code0, because the
 * classes differ. Callers that match statuses must therefore map raw numbers to the listed object
 * to get a match.
 */
package app.network

/**
 * HTTP 狀態碼與業務碼的組合。
 */
sealed class ApiStatus(
	val httpStatus: Int,
	open val code: Int,
) {
	/**
	 * Declared with no members; it gives ApiStatus a named Companion receiver that extension
	 * functions can target.
	 */
	companion object
	/**
	 * Non-200 HTTP statuses, each with business code 0.
	 */
	object Status200Code0 : ApiStatus(200, 0)
	object Status429Code0 : ApiStatus(429, 0)
	object Status503Code0 : ApiStatus(503, 0)
	object Status401Code0 : ApiStatus(401, 0)
	object Status403Code0 : ApiStatus(403, 0)
	object Status404Code0 : ApiStatus(404, 0)
	object Status500Code0 : ApiStatus(500, 0)
	object Status400Code0 : ApiStatus(400, 0)

	/**
	 * HTTP 200 responses that carry a business code. The numbers are kept exactly as the server
	 * sends them, so renaming an object is safe but changing its number changes which response it
	 * matches.
	 */
	object Status200Code4003 : ApiStatus(200, 4003)
	object Status200Code4004 : ApiStatus(200, 4004)
	object Status200Code4009 : ApiStatus(200, 4009)
	object Status200Code4010 : ApiStatus(200, 4010)
	object Status200Code135 : ApiStatus(200, 135)
	object Status200Code145: ApiStatus(200, 145)
	object Status200Code147: ApiStatus(200, 147)
	object Status200Code148: ApiStatus(200, 148)

	object Status200Code10 : ApiStatus(200, 10)
	object Status200Code11 : ApiStatus(200, 11)
	object Status200Code20 : ApiStatus(200, 20)
	object Status200Code21 : ApiStatus(200, 21)
	object Status200Code152: ApiStatus(200, 152)
	object Status200Code22 : ApiStatus(200, 22)
	object Status200Code140 : ApiStatus(200, 140)
	object Status200Code31 : ApiStatus(200, 31)
	object Status200Code32 : ApiStatus(200, 32)
	object Status200Code33 : ApiStatus(200, 33)
	object Status200Code35 : ApiStatus(200, 35)
	object Status200Code36 : ApiStatus(200, 36)
	object Status200Code37 : ApiStatus(200, 37)
	object Status200Code39 : ApiStatus(200, 39)
	object Status200Code40 : ApiStatus(200, 40)
	object Status200Code41 : ApiStatus(200, 41)
	object Status200Code90: ApiStatus(200,90)
	object Status200Code104 : ApiStatus(200, 104)
	object Status200Code115 : ApiStatus(200, 115)
	object Status200Code122 : ApiStatus(200, 122)
	object Status200Code123: ApiStatus(200, 123)
	object Status200Code124 : ApiStatus(200, 124)
	object Status200Code141: ApiStatus(200, 141)
	object Status200Code142: ApiStatus(200, 142)
	object Status200Code143: ApiStatus(200, 143)
	object Status200Code4005 : ApiStatus(200, 4005)
	object Status200Code4006 : ApiStatus(200, 4006)
	object Status200Code4007 : ApiStatus(200, 4007)
	object Status200Code4008: ApiStatus(200,4008)
	object Status200Code4011: ApiStatus(200,4011)
	object Status200Code4012: ApiStatus(200, 4012)
	object Status200Code4013: ApiStatus(200, 4013)
	object Status200Code4014: ApiStatus(200, 4014)
	object Status200Code4015: ApiStatus(200, 4015)
	object Status200Code4100 : ApiStatus(200, 4100)
	object Status200Code4101 : ApiStatus(200, 4101)
	object Status200Code4102 : ApiStatus(200, 4102)
	object Status200Code4103 : ApiStatus(200, 4103)

	object Status200Code138: ApiStatus(200,138)
	object Status200Code139: ApiStatus(200,139)
	object Status200Code146: ApiStatus(200,146)
	object Status200Code150: ApiStatus(200,150)
	object Status200Code153: ApiStatus(200, 153)
	object Status200Code149: ApiStatus(200,149)

	object Status200Code201 : ApiStatus(200, 201)
	object Status200Code600 : ApiStatus(200, 600)
	object Status200Code1601 : ApiStatus(200, 1601)
	object Status200Code1602 : ApiStatus(200, 1602)
	object Status200Code2001 : ApiStatus(200, 2001)
	object Status200Code2002 : ApiStatus(200, 2002)
	object Status200Code2101 : ApiStatus(200, 2101)
	object Status200Code2102 : ApiStatus(200, 2102)
	object Status200Code3001 : ApiStatus(200, 3001)
	object Status200Code4001 : ApiStatus(200, 4001)
	object Status200Code4002 : ApiStatus(200, 4002)

	/**
	 * Fixes the HTTP status at 408. Because apiCode defaults to 0, RequestTimeout() equals
	 * RequestTimeout(0), and its code reads 0.
	 */
	data class RequestTimeout(val apiCode: Int = 0) : ApiStatus(408, apiCode)
	/**
	 * Holds any pair with no listed object. It overrides code with its own property, so
	 * Unexpected(502, 7) has httpStatus 502 and code 7.
	 */
	data class Unexpected(val status: Int, override val code: Int) : ApiStatus(status, code)
}
