// Stand-in for the device's backup store (Google Play services' Block Store client), which no
// registry here serves: keeps the stored bytes in a file of the app, so a dummy ID's token and
// terminal id are stored, cleared and read back as LocalRepository does.
package app.backup

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File

object BackupClientFactory {
    fun getClient(context: Context): Client = Client(File(context.filesDir, "backup_store"))

    class Client(private val file: File) {
        /** Stores the request's bytes, replacing what was stored; the task gives their size. */
        fun call(request: BackupRequest): Task<Int> = try {
            file.writeBytes(request.bytes)
            Tasks.forResult(request.bytes.size)
        } catch (e: Exception) {
            Tasks.forException(e)
        }

        /** The stored bytes, empty when nothing is stored. */
        fun getData(): Task<ByteArray> = try {
            Tasks.forResult(if (file.exists()) file.readBytes() else ByteArray(0))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }
}
