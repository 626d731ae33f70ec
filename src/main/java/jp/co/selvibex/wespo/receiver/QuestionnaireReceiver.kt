/*
 * Handles an open-questionnaire broadcast. When infoId, a numeric questionnaire id and a detail
 * URL are all present, it either logs the start and opens BannerWebSiteActivity through the app's
 * first task, or defers by saving the values to AppPrefs as late-open entries. When any of the
 * three is missing, it only brings the first task forward.
 */
package jp.co.selvibex.wespo.receiver

import app.analytics.AnalyticsLogger
import app.analytics.OpenSource
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import jp.co.selvibex.wespo.activity.BannerWebSiteActivity
import app.util.Logger
import app.prefs.AppPrefs

class QuestionnaireReceiver : BroadcastReceiver() {
	
	companion object {}
	
	override fun onReceive(context: Context?, intent: Intent?) {
		if (context == null) return
		val infoId = intent?.getStringExtra("infoId")
		val questionnaireId = intent?.getStringExtra("questionnaire_id")?.toIntOrNull()
		val questionnaireUrl = intent?.getStringExtra("questionnaire_detail_url")
		// A missing name becomes an empty title rather than null, so both branches pass a non-null
		// string.
		val questionnaireTitle = intent?.getStringExtra("questionnaire_name") ?: ""
		val isImmediate = intent?.getBooleanExtra("IsImmediate", false) ?: true
		
		Logger.info("Messaging infoId: $infoId, questionnaireId: $questionnaireId, questionnaireUrl: $questionnaireUrl, questionnaireTitle: $questionnaireTitle, isImmediate: $isImmediate")
		val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		if (infoId == null || questionnaireId == null || questionnaireUrl == null) {
			Logger.warn("Messaging questionnaireId or questionnaireUrl must not be null or empty")
			
			manager.appTasks.firstOrNull()?.moveToFront()
			return
		}
		
		if (isImmediate) {
			AnalyticsLogger.trackStartQuestionnaire(questionnaireId)
			manager.appTasks.firstOrNull()?.startActivity(
					context,
					BannerWebSiteActivity.buildIntent(context, questionnaireUrl, questionnaireTitle, questionnaireId, OpenSource.PUSH),
					null
			)
		} else {
			// Unlike the deferred branches of the coupon and topics receivers, this one does not
			// move the task to the front and only records the values for later.
			AppPrefs.apply {
				setServiceInfoId(infoId)
				setLateOpenQuestionnaireId(questionnaireId.toString())
				setLateOpenQuestionnaireUrl(questionnaireUrl)
				setLateOpenQuestionnaireTitle(questionnaireTitle)
			}
		}
	}
	
}
