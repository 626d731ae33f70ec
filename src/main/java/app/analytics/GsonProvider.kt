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
            fun createGson(): Gson {
                return gsonBuilder2().create()
            }

            /**
             * Returned as a builder so callers can add settings before create(); the exclusion
             * applies to both serialization and deserialization.
             */
            fun gsonBuilder2(): GsonBuilder {
                return GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
                    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                        return false
                    }

                    // Drops every field declared on UserInfo, CardInfo or HomeInfo. Inherited
                    // fields report their superclass as declaringClass, so they are kept.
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
