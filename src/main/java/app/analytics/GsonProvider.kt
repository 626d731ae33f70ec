/*
 * Builds the shared Gson, whose exclusion strategy skips every field declared in UserInfo,
 * CardInfo or HomeInfo, so objects of those classes are written and read without the fields they
 * declare. gson, gsonInstance and gson() all return the one lazily created instance. gsonBuilder()
 * makes a fresh builder on each call, and createGson builds from such a fresh builder, while the
 * gsonBuilder property caches a single builder of its own.
 */
package app.analytics

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import jp.co.selvibex.wespo.model.entity.CardInfo
import jp.co.selvibex.wespo.model.entity.HomeInfo
import jp.co.selvibex.wespo.model.entity.UserInfo

class GsonProvider {
        companion object {
            /** One shared Gson with the exclusions below (Gson is thread-safe). */
            val gson: Gson by lazy { createGson() }
            val gsonInstance: Gson get() = gson
            fun gson(): Gson = gson

            /** The shared builder; Java reaches it as GsonProvider.Companion.getInstance().getGsonBuilder(). */
            val gsonBuilder: GsonBuilder by lazy { gsonBuilder() }
            val instance get() = this

            fun createGson(): Gson {
                return gsonBuilder().create()
            }

            fun gsonBuilder(): GsonBuilder {
                return GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
                    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                        return false
                    }

                    // Compares the exact declaring class, so fields inherited from a superclass of
                    // UserInfo, CardInfo or HomeInfo are still serialized; a null attribute or a
                    // null declaring class keeps the field.
                    override fun shouldSkipField(fieldAttributes: FieldAttributes?): Boolean {
                        if (fieldAttributes == null) {
                            return false
                        }
                        val declaredClass = fieldAttributes.declaringClass ?: return false
                        if (declaredClass == UserInfo::class.java) {
                            return true
                        }
                        if (declaredClass == CardInfo::class.java) {
                            return true
                        }
                        if (declaredClass == HomeInfo::class.java) {
                            return true
                        }
                        return false
                    }
                })
            }
        }
    }
