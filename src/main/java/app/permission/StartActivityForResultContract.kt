/*
 * Launches a caller-built Intent exactly as given and wraps the returned result code and data
 * Intent, which may be null, into an ActivityResult without inspecting either.
 */
package app.permission

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

class StartActivityForResultContract : ActivityResultContract<Intent, ActivityResult>() {

    companion object {}

    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }
}
