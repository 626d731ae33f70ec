package app.validation

/**
 * A local failure (for example of the database), with the app's own error code.
 */
class AppException(val code: Int) : Exception("App error $code")
