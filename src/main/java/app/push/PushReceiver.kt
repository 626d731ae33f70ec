/*
 * Handles a notification broadcast carrying a service info id. With no id it only brings the app's
 * first task to the front. If the immediate flag is set, it starts the detail screen in that task.
 * Otherwise it saves the id in preferences and brings the task forward.
 */
package app.push

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.util.Logger
import app.prefs.AppPrefs
import jp.co.selvibex.wespo.activity.ServiceInfoDetailActivity
import jp.co.selvibex.wespo.model.data.ReadTriggerType

class PushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return

        val infoId = intent?.getStringExtra(INFO_ID)
        // A missing extra means false; the true fallback applies only to a null intent, which
        // already ends at the empty-id check.
        val isImmediate = intent?.getBooleanExtra(IS_IMMEDIATE, false) ?: true

        Logger.debug("Messaging infoId:$infoId isImmediate:$isImmediate")

        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (infoId.isNullOrEmpty()) {
            Logger.error("Messaging infoId must not be null or empty")
            // 通知タップ時の詳細画面起動に失敗したときにアプリをフォアグラウンドにする
            manager.appTasks.firstOrNull()?.moveToFront()
            return
        }

        if (isImmediate) {
            val task = manager.appTasks.firstOrNull()
            val activityIntent = Intent(context, ServiceInfoDetailActivity::class.java).apply {
                // The string id is parsed to Int for the detail screen; CLEAR_TOP makes an
                // existing instance of that activity in the task take this launch, and the
                // activities above it are closed.
                putExtra("id", infoId.toInt())
                putExtra("trigger", ReadTriggerType.Push)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // When the app has no task, nothing is started.
            task?.startActivity(context, activityIntent, null)
        } else {
            AppPrefs.setServiceInfoId(infoId)
            manager.appTasks.firstOrNull()?.moveToFront()
        }
    }

    companion object {
        const val INFO_ID = "infoId"
        const val IS_IMMEDIATE = "IsImmediate"
    }
}
