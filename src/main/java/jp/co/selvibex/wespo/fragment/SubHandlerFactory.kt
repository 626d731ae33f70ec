/*
 * Each call starts a new thread. Nothing here quits its looper, so stopping the thread is left to
 * the caller.
 */
package jp.co.selvibex.wespo.fragment

import android.os.Handler
import android.os.HandlerThread

/**
 * 専用のバックグラウンドスレッド上で動くハンドラを生成する。
 */
internal object SubHandlerFactory : () -> Handler {
    override fun invoke(): Handler {
        val handlerThread = HandlerThread("subHandler")
        handlerThread.start()
        return Handler(handlerThread.looper)
    }
}
