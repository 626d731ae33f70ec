package app.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.core.content.ContextCompat

/**
 * An [ActivityResultContract] to request multiple permissions
 */
class RequestMultiplePermissions :
    ActivityResultContract<Array<String>, Map<String, Boolean>>() {

    /**
     * Builds the launch intent without needing a Context. The extra key is the same one
     * parseResult reads the permission names back from.
     */
    companion object {
        /**
         * Convert array of strings [input] to intent
         */
        fun createIntent(input: Array<String>): Intent =
            Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }


    /**
     * Convert array of strings [input] to intent
     */
    override fun createIntent(context: Context, input: Array<String>): Intent {
        return RequestMultiplePermissions.createIntent(input)
    }

    /**
     * Returns the result without launching the request when [input] is empty
     * or every permission has already been granted; otherwise returns null.
     * @return SynchronousResult of Map<String, Boolean> composed of (each permission String, whether it is available)
     */
    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ): SynchronousResult<Map<String, Boolean>>? {
        // An empty request finishes at once with an empty map, and nothing is launched.
        if (input.isEmpty()) return SynchronousResult(emptyMap())
        // `all` stops at the first permission not granted. One missing permission sends the whole
        // array to the request, including those already granted.
        val allGranted = input.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        if (allGranted) {
            val permissionMap = input.associateWith { true }
            return SynchronousResult(permissionMap)
        }
        return null
    }

    /**
     * Callback when request permissions is finished.
     * @param resultCode Result code returned
     * @param intent Intent of the finished activity.
     * @return Map<String, Boolean> of (each permission String, whether it is available)
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A cancelled or failed result gives an empty map rather than a map of false values.
        // Callers see the same result as for an empty request.
        if (resultCode != Activity.RESULT_OK) return emptyMap()
        if (intent == null) return emptyMap()

        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        return if (grantResults == null || permissions == null) {
            emptyMap()
        } else {
            // zip pairs names with results by position and stops at the shorter array. If a name
            // repeats, toMap keeps its last result.
            permissions.asList().zip(grantResults.map { it == PackageManager.PERMISSION_GRANTED }).toMap()
        }
    }
}
