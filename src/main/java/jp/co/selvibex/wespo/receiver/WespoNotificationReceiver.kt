/*
 * Routes a tapped notification based on whether the app process is running. When ForegroundState
 * reports Idle, it cold-starts SplashActivity in a fresh task with the notification's extras.
 * Otherwise it decides from the top activity whether the open is immediate, then forwards the
 * extras as a local broadcast to exactly one of the topics, questionnaire, coupon or push
 * receivers. Only receivers registered with LocalBroadcastManager for the chosen action get that
 * broadcast.
 */
package jp.co.selvibex.wespo.receiver

import app.analytics.ForegroundState
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import jp.co.selvibex.wespo.activity.SplashActivity
import jp.co.selvibex.wespo.activity.TermsOfServiceActivity
import jp.co.selvibex.wespo.activity.WalkThroughActivity
import app.util.Logger
import app.push.PushReceiver

class WespoNotificationReceiver : BroadcastReceiver() {
	
	override fun onReceive(context: Context?, intent: Intent?) {
		if (context == null) return
		
		val appProcessStatus = ForegroundState.currentState(context)
		Logger.info("Messaging appProcessStatus:$appProcessStatus")
		
		// Defaults to empty, so every forwarded intent carries a non-null infoId string.
		val infoId = intent?.getStringExtra("infoId") ?: ""
		
		val topicsId = intent?.getStringExtra("topics_id")
		val topicsUrl = intent?.getStringExtra("topics_detail_url")
		val couponId = intent?.getStringExtra("coupon_id")
		val questionnaireId = intent?.getStringExtra("questionnaire_id")
		val questionnaireUrl = intent?.getStringExtra("questionnaire_detail_url")
		val questionnaireTitle = intent?.getStringExtra("questionnaire_name")
		
		Logger.info("Messaging infoId:$infoId topicsId:$topicsId topicsUrl:$topicsUrl couponId:$couponId questionnaireId:$questionnaireId questionnaireUrl:$questionnaireUrl questionnaireTitle:$questionnaireTitle")
		
		if (appProcessStatus == ForegroundState.Idle) {
			val openIntent =
					Intent(context, SplashActivity::class.java).apply {
						putExtra("infoId", infoId)
						// Each group is copied only when complete, so Splash sees either both
						// topics values or neither.
						if (!topicsId.isNullOrEmpty() && !topicsUrl.isNullOrEmpty()) {
							putExtra("topics_id", topicsId)
							putExtra("topics_detail_url", topicsUrl)
						}
						if (!couponId.isNullOrEmpty()) {
							putExtra("coupon_id", couponId)
						}
						if (!questionnaireId.isNullOrEmpty() && !questionnaireUrl.isNullOrEmpty()) {
							putExtra("questionnaire_id", questionnaireId)
							putExtra("questionnaire_detail_url", questionnaireUrl)
							putExtra("questionnaire_name", questionnaireTitle)
						}
					}
			// CLEAR_TASK with NEW_TASK replaces any existing task, and NEW_TASK is also required
			// to start an activity from a non-activity context.
			context.startActivity(
					openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			)
		} else {
			Logger.info("Messaging topActivity:${appProcessStatus.topActivityClassName}")
			
			// Open immediately unless one of the startup screens is in front
			val withProgress = appProcessStatus.topActivityClassName
					.let {
						// Compares fully qualified class names, so any other value, including an
						// unrecognised one, gives true.
						when (it) {
							SplashActivity::class.java.name -> false
							WalkThroughActivity::class.java.name -> false
							TermsOfServiceActivity::class.java.name -> false
							else -> true
						}
					}
			
			val openTopicsIntent = if (
					!topicsId.isNullOrEmpty() && !topicsUrl.isNullOrEmpty() ||
					!couponId.isNullOrEmpty() ||
					!questionnaireId.isNullOrEmpty() && !questionnaireUrl.isNullOrEmpty()) {
				// Priority is topics, then questionnaire, then coupon. A payload with both topics
				// and coupon ids is forwarded only to the topics receiver, and the coupon id is
				// dropped.
				if (!topicsId.isNullOrEmpty() && !topicsUrl.isNullOrEmpty()) {
					Intent(context, TopicsInfoReceiver::class.java).apply {
						action = "OPEN_SERVICE_TOPICS_DETAIL"
						putExtra("infoId", infoId)
						putExtra("topics_id", topicsId)
						putExtra("topics_detail_url", topicsUrl)
						putExtra("IsImmediate", withProgress)
					}
				} else if (!questionnaireId.isNullOrEmpty() && !questionnaireUrl.isNullOrEmpty()) {
					Intent(context, QuestionnaireReceiver::class.java).apply {
						action = "OPEN_QUESTIONNAIRE"
						putExtra("infoId", infoId)
						putExtra("questionnaire_id", questionnaireId)
						putExtra("questionnaire_detail_url", questionnaireUrl)
						putExtra("questionnaire_name", questionnaireTitle)
						putExtra("IsImmediate", withProgress)
					}
				} else {
					Intent(context, CouponReceiver::class.java).apply {
						action = "OPEN_COUPON_DETAIL"
						putExtra("infoId", infoId)
						putExtra("coupon_id", couponId)
						putExtra("IsImmediate", withProgress)
					}
				}
			} else {
				// Fallback when no complete group is present, for example when only an infoId
				// arrives.
				Intent(context, PushReceiver::class.java).apply {
					action = "OPEN_SERVICE_INFO_DETAIL"
					putExtra("infoId", infoId)
					putExtra("IsImmediate", withProgress)
				}
			}
			LocalBroadcastManager.getInstance(context).sendBroadcast(openTopicsIntent)
		}
	}
	
}
