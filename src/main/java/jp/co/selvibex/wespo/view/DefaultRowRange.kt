/*
 * Provides, through one shared instance, a new ServiceAreaAdapter built with the arguments 4 and 8
 * on each call.
 */
package jp.co.selvibex.wespo.view

import app.adapter.ServiceAreaAdapter
import kotlin.jvm.internal.Lambda

/**
 * Factory of the default ServiceAreaAdapter.
 */
internal class DefaultRowRange internal constructor() : Lambda<ServiceAreaAdapter>(0), Function0<ServiceAreaAdapter> {

    override fun invoke(): ServiceAreaAdapter {
        return ServiceAreaAdapter(4, 8)
    }

    companion object {
        val instance = DefaultRowRange()
    }

}
