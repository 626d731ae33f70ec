/*
 * Handles an open-topics broadcast. After checking that infoId and the topics id parse as integers
 * and the URL is non-empty, it either opens TopicsDetailRootActivity through the app's first task
 * or saves the values to AppPrefs and brings that task forward. Failed checks only bring the task
 * forward.
 */
package jp.co.selvibex.wespo.receiver

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import jp.co.selvibex.wespo.activity.TopicsDetailRootActivity
import app.util.Logger
import app.prefs.AppPrefs

class TopicsInfoReceiver : BroadcastReceiver() {
	
	companion object {}
	
	override fun onReceive(context: Context?, intent: Intent?) {
		if (context == null) return
		// infoId must parse as Int here, so the empty string that WespoNotificationReceiver sends
		// when the extra is absent fails the check below.
		val infoId = intent?.getStringExtra("infoId")?.toIntOrNull()
		val topicsId = intent?.getStringExtra("topics_id")?.toIntOrNull()
		val topicsUrl = intent?.getStringExtra("topics_detail_url")
		val isImmediate = intent?.getBooleanExtra("IsImmediate", false) ?: true
		
		Logger.info("Messaging infoId:$infoId topicsId:$topicsId topicsUrl:$topicsUrl isImmediate:$isImmediate")
		val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		if (
				infoId == null || topicsId == null || topicsUrl.isNullOrEmpty()) {
			Logger.warn("Messaging topicsId or topicsUrl must not be null or empty")
			
			manager.appTasks.firstOrNull()?.moveToFront()
			return
		}
		if (isImmediate) {
			manager.appTasks.firstOrNull()?.startActivity(
					context,
					TopicsDetailRootActivity.buildIntent(context, topicsUrl, topicsId, null, null, null, null, infoId = infoId),
					null)
		} else {
			AppPrefs.apply {
				setServiceInfoId(infoId.toString())
				this.topicsId = topicsId.toString()
				this.topicsUrl = topicsUrl
			}
			manager.appTasks.firstOrNull()?.moveToFront()
		}
	}
	
}
