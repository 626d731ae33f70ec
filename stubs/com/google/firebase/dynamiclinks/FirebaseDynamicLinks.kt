// Stand-in for Firebase Dynamic Links (firebase-dynamic-links), which needs Play services and
// Google's link service, neither of which can be had here. Only the members the app calls: the
// builder makes the long link from the parameters given (no shortening service, so the long link
// is the "short" one), and getDynamicLink(intent) gives back the target link that the intent's
// link carries in its `link` parameter, or the intent's link itself when it has none.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

class FirebaseDynamicLinks private constructor() {
    fun createDynamicLink() = DynamicLink.Builder()

    /** The target link (`link` parameter) of the opened intent's link, else that link; null when it carries none. */
    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> =
        Tasks.forResult(intent?.data?.let { PendingDynamicLinkData(it.getQueryParameter("link")?.let(Uri::parse) ?: it) })

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance() = instance
    }
}

class PendingDynamicLinkData(val link: Uri?)

class ShortDynamicLink(val shortLink: Uri?)

/** A link under the domain prefix whose query holds the target link and the platforms' parameters. */
class DynamicLink private constructor(val uri: Uri) {
    class Builder {
        private var domainUriPrefix: String? = null
        private val params = LinkedHashMap<String, String>()

        fun setDomainUriPrefix(prefix: String) = apply { domainUriPrefix = prefix }

        fun setLink(link: Uri) = apply { params["link"] = link.toString() }

        fun setAndroidParameters(p: AndroidParameters) = apply { params.putAll(p.params) }

        fun setIosParameters(p: IosParameters) = apply { params.putAll(p.params) }

        fun setNavigationInfoParameters(p: NavigationInfoParameters) = apply { params.putAll(p.params) }

        fun setSocialMetaTagParameters(p: SocialMetaTagParameters) = apply { params.putAll(p.params) }

        fun buildDynamicLink(): DynamicLink {
            val prefix = requireNotNull(domainUriPrefix) { "no domain uri prefix" }
            require(params.containsKey("link")) { "no link" }
            val builder = Uri.parse(prefix).buildUpon().path("/")
            params.forEach { (k, v) -> builder.appendQueryParameter(k, v) }
            return DynamicLink(builder.build())
        }

        fun buildShortDynamicLink(): Task<ShortDynamicLink> = try {
            Tasks.forResult(ShortDynamicLink(buildDynamicLink().uri))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    class AndroidParameters private constructor(val params: Map<String, String>) {
        class Builder(packageName: String = FirebaseApp.getInstance().applicationContext.packageName) {
            private val params = linkedMapOf("apn" to packageName)

            fun setFallbackUrl(url: Uri) = apply { params["afl"] = url.toString() }

            fun build() = AndroidParameters(params)
        }
    }

    class IosParameters private constructor(val params: Map<String, String>) {
        class Builder(bundleId: String) {
            private val params = linkedMapOf("ibi" to bundleId)

            fun setAppStoreId(id: String) = apply { params["isi"] = id }

            fun setFallbackUrl(url: Uri) = apply { params["ifl"] = url.toString() }

            fun build() = IosParameters(params)
        }
    }

    class NavigationInfoParameters private constructor(val params: Map<String, String>) {
        class Builder {
            private val params = LinkedHashMap<String, String>()

            fun setForcedRedirectEnabled(enabled: Boolean) = apply { params["efr"] = if (enabled) "1" else "0" }

            fun build() = NavigationInfoParameters(params)
        }
    }

    class SocialMetaTagParameters private constructor(val params: Map<String, String>) {
        class Builder {
            private val params = LinkedHashMap<String, String>()

            fun setTitle(title: String) = apply { params["st"] = title }

            fun setImageUrl(url: Uri) = apply { params["si"] = url.toString() }

            fun build() = SocialMetaTagParameters(params)
        }
    }
}
