/*
 * Shows the app version screen: a toolbar with a back icon and title, a version line built by
 * formatting a fixed version string into a string resource, and the bundled licenses.html asset
 * rendered in a WebView.
 */
package jp.co.selvibex.wespo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import app.base.ScrollingToolbarActivity
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class AppVersionActivity : ScrollingToolbarActivity() {
    companion object {
        /**
         * Does nothing when context is null.
         */
        fun start(context: Context?) {
            context?.also {
                val intent = Intent(it, AppVersionActivity::class.java)
                it.startActivity(intent)
            }
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the right-slide transition replaces the default closing
        // animation.
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_version)

        setToolbarNavIcon(R.drawable.ic_arrow_back_white_24dp)
        setToolbarTitle(getString(R.string.app_version_title))

        findViewById<TextView>(ViewIds.versionText).text =
                resources.getString(R.string.app_version, "5.4.1")

        findViewById<WebView>(ViewIds.licensesWebView).loadUrl("file:///android_asset/licenses.html")
    }
}
