package app.api

/**
 * API ids kept apart from their API classes; the id is what the API's errors are reported under.
 */
enum class ServiceApiId(val code: Int) {
    MyPageTopicsListApi(1040)
}
