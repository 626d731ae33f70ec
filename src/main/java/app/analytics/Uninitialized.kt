package app.analytics

/**
 * Marks a delegate's value as not read yet, apart from a stored null.
 */
internal object Uninitialized
