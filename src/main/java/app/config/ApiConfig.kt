package app.config

/**
 * Where the app's server is: every BaseApi request goes to baseUrl plus the API's path. A setting,
 * read from the system property "wespo.api.baseUrl" (or the port from "wespo.api.port"), and
 * settable; by default the stand-in server on this machine.
 */
object ApiConfig {
    var baseUrl: String = System.getProperty("wespo.api.baseUrl")
        ?: "http://127.0.0.1:${System.getProperty("wespo.api.port") ?: "8080"}"

    /** The zip-code lookup's URL (ZipCloudApi); by default the stand-in server's /api/search. */
    var zipCloudUrl: String = System.getProperty("wespo.zipCloudUrl") ?: ""
        get() = field.ifEmpty { "$baseUrl/api/search" }
}
