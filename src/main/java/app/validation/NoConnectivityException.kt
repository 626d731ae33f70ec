package app.validation

import java.io.IOException

/**
 * Thrown before a request goes out while the device has no network; the screens show the offline
 * dialog for it.
 */
class NoConnectivityException : IOException("No network connection")
