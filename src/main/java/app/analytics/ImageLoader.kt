/*
 * Wraps Picasso to load an image by path, with an optional placeholder, either as a Bitmap or into
 * an ImageView; both paths share buildRequest and log thrown exceptions instead of rethrowing
 * them.
 */
package app.analytics

import android.graphics.Bitmap
import android.widget.ImageView
import com.squareup.picasso.Callback as ImageLoadCallback
import app.util.logException
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

class ImageLoader {
    companion object {

        private fun buildRequest(path:String?,placeholder:Int?) : RequestCreator {
            val picasso = Picasso.get()
            val requester = picasso.load(path)
            if(placeholder != null) {
                requester.placeholder(placeholder)
            }
            return requester
        }

        fun loadBitmap(path:String?,placeholder:Int? = null) : Bitmap? {
            return try {
                // Picasso's get() blocks the calling thread and throws on the main thread, which
                // this catch turns into a null result.
                buildRequest(path,placeholder).get()
            } catch (e: Exception) {
                e.logException()
                null
            }
        }

        fun display(path:String?,view: ImageView?,placeholder:Int? = null,callback: ImageLoadCallback? = null) {
            try {
                val requester = buildRequest(path,placeholder)
                if (callback != null) {
                    requester.into(view,callback)
                } else {
                    requester.into(view)
                }
            } catch (e: Exception) {
                e.logException()
                // Only exceptions thrown while setting up the request reach here; later load
                // failures come through the callback itself.
                if (callback != null) {
                    callback.onError(e)
                }
            }
        }
    }
}
