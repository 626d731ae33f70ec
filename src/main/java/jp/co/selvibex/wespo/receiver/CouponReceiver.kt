/*
 * Handles an open-coupon broadcast by parsing the coupon id, then either saving the info and
 * coupon ids to AppPrefs and restarting SplashActivity in a cleared task, or saving them and
 * bringing the app's first task forward. Missing or non-numeric coupon ids only bring the task
 * forward.
 */
package jp.co.selvibex.wespo.receiver

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import jp.co.selvibex.wespo.activity.SplashActivity
import app.util.Logger
import app.prefs.AppPrefs

class CouponReceiver : BroadcastReceiver() {
	
	companion object {}
	
	override fun onReceive(context: Context?, intent: Intent?) {
		if (context == null) return
		val infoId = intent?.getStringExtra("infoId")
		// Parsed as Int and later stored back with toString, so "07" is saved as "7" and
		// non-numeric text counts as missing.
		val couponId = intent?.getStringExtra("coupon_id")?.toIntOrNull()
		// A null intent yields true, while a present intent without the extra yields false.
		val isImmediate = intent?.getBooleanExtra("IsImmediate", false) ?: true
		
		Logger.info("Messaging infoId: $infoId, couponId: $couponId, isImmediate: $isImmediate")
		val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		if (couponId == null) {
			Logger.warn("Messaging couponId must not be null or empty")
			
			manager.appTasks.firstOrNull()?.moveToFront()
			return
		}
		
		if (isImmediate) {
			// In the immediate branch a null infoId means nothing is saved and no activity is
			// started.
			if (infoId != null) {
				AppPrefs.apply {
					setServiceInfoId(infoId)
					this.couponId = couponId.toString()
				}
				val task = manager.appTasks.firstOrNull()
				task?.startActivity(
						context,
						Intent(context, SplashActivity::class.java)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
						null)
			}
		} else {
			if (infoId != null) {
				AppPrefs.apply {
					setServiceInfoId(infoId)
					this.couponId = couponId.toString()
				}
			} else {
				Logger.warn("Messaging infoId must not be null or empty")
			}
			val task = manager.appTasks.firstOrNull()
			task?.moveToFront()
		}
	}
	
}
