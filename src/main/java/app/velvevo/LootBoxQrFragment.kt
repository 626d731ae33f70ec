/*
 * Shows a reward QR code from RewardViewModel and polls for its read result once a second on a
 * private HandlerThread. onViewCreated registers the observers, then starts the thread. Each poll
 * calls getQrReadResult, and the qrReadResult observer posts the next poll while the status is
 * WaitToUnlocking or WaitToReading. pollingScheduled keeps at most one poll pending. paused blocks
 * new polls after onPause or back handling, until onResume or a qrReadEvent.
 */
package app.velvevo

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.analytics.ProductStatus
import app.viewmodel.RewardViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class LootBoxQrFragment : RewardBaseFragment() {
    companion object {
        fun newInstance() = LootBoxQrFragment()
    }

    private lateinit var rewardViewModel: RewardViewModel

    private lateinit var pollingHandlerThread: HandlerThread
    private lateinit var pollingHandler: Handler

    /**
     * True from the moment pollingRunnable is posted until its result arrives in the qrReadResult
     * observer.
     */
    private var pollingScheduled = false
    /**
     * Set by stopPolling; while true no poll is scheduled and late results are ignored.
     */
    private var paused = false

    /**
     * Runs on the polling thread's looper, not on the main thread.
     */
    private val pollingRunnable = Runnable {
        pollQrResult()
    }

    private fun startPollingThread() {
        pollingHandlerThread = HandlerThread("LootBoxThread").also { it.start() }
        pollingHandler = Handler(pollingHandlerThread.looper)
    }

    private fun observeViewModel() {
        rewardViewModel = RewardViewModel.FACTORY.create(requireRewardRootActivity()).also { model ->
            model.qrBitmap.observe(viewLifecycleOwner) { result ->
                if (result == null) {
                    // A null bitmap result closes this page instead of showing a QR code.
                    model.popPage()
                    return@observe
                } else {
                    result.second?.let { bitmap ->
                        requireView().findViewById<ImageView>(ViewIds.qrCodeImage).setImageBitmap(bitmap)
                    }
                }
            }
            model.qrReadResult.observe(viewLifecycleOwner) {
                // The pending poll has answered, so a new one may be posted.
                pollingScheduled = false
                if (paused) return@observe

                // A missing result or any other status ends polling. For example, WaitToReading
                // posts the next poll 1000 ms later.
                when (it?.status?.let { code -> ProductStatus.fromCode(code) }) {
                    ProductStatus.WaitToUnlocking,
                    ProductStatus.WaitToReading -> schedulePolling()
                    else -> Unit
                }
            }
            model.qrReadEvent.observe(viewLifecycleOwner) { event ->
                paused = false
                schedulePolling()
            }
        }
    }

    /**
     * Cancels any pending poll and sets paused, so only onResume or a qrReadEvent can start
     * polling again.
     */
    private fun stopPolling() {
        rewardViewModel.clearRepository()
        pollingHandler.removeCallbacks(pollingRunnable)
        pollingScheduled = false
        paused = true
    }

    private fun schedulePolling() {
        // With a poll already pending, a second call returns here, so at most one poll is queued
        // at a time.
        if (pollingScheduled or paused) return
        pollingScheduled = true
        pollingHandler.postDelayed(pollingRunnable, 1000)
    }

    private fun pollQrResult() {
        rewardViewModel.getQrReadResult()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_loot_box_qr_code, container, false)
    }

    override fun onDestroyView() {
        rewardViewModel.clearQrState()
        pollingHandler.removeCallbacks(pollingRunnable)
        // Cancels the pending poll and quits the thread; onViewCreated creates a fresh thread if
        // the view is created again.
        pollingHandlerThread.quit()

        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        stopPolling()
    }

    override fun onResume() {
        super.onResume()
        paused = false
        schedulePolling()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveData delivers to these observers only once the view lifecycle is started, which is
        // after startPollingThread has created pollingHandler.
        observeViewModel()
        startPollingThread()
    }

    override fun isBackCallbackEnabled(): Boolean = true
    /**
     * Both branches return true. Polling is stopped before triggerDummyAgain only when there is no
     * result yet or the status is still WaitToReading.
     */
    override fun shouldInterceptBack(): Boolean {
        val result = rewardViewModel.qrReadResult.value
        if (result != null && ProductStatus.fromCode(result.status) != ProductStatus.WaitToReading) {
            return true
        }
        // No result yet or still waiting for the read: stop polling before leaving
        stopPolling()
        rewardViewModel.triggerDummyAgain()
        return true
    }
}
