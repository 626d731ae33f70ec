/*
 * Pairs each loading animation code with the raw animation resource it plays.
 */
package app.analytics

import androidx.annotation.RawRes
import jp.co.selvibex.wespo.R

enum class LoadingAnimation(private val code:Int, @RawRes val animationRes: Int) {
    Pink(0, R.raw.loading),
    White(1,R.raw.loading_white),
    ;

    companion object {
        /**
         * Null and unmatched codes, such as 5, yield Pink; code is private, so lookup by an int
         * goes only through here.
         */
        fun fromCode(code: Int?): LoadingAnimation {
            if(code == null) {
                return LoadingAnimation.Pink
            }
            for (animation in values()) {
                if(animation.code == code) {
                    return animation
                }
            }
            return LoadingAnimation.Pink
        }
    }
}
