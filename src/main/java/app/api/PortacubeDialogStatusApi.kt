/*
 * Reads integrated_portacube_dialog_flag from the response; a missing flag yields false instead of
 * an error.
 */
package app.api


class PortacubeDialogStatusApi: BaseApi() {
    override val apiId: Int = 4020
    override val path: String = "/api/get_integrated_portacube_dialog_status"

    suspend fun fetchPortacubeDialogStatus(): Boolean {
        val json = post().second
        return json.optBoolean("integrated_portacube_dialog_flag", false)
    }

    companion object
}
