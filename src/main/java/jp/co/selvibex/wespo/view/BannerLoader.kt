/*
 * Builds a BannerAdapter whose click callback forwards each clicked banner to bannerView's click
 * listener.
 */
package jp.co.selvibex.wespo.view

import app.adapter.BannerAdapter
import jp.co.selvibex.wespo.model.data.BannerList

/**
 * バナーの中身を設定用
 */
internal class BannerLoader(private val bannerView: BannerView): () -> BannerAdapter {
    override fun invoke(): BannerAdapter {
        return BannerAdapter(object: BannerAdapter.BannerClickListener {
            /**
             * バナーをクリックした際にイベントハンドラ
             */
            override fun onBannerClick(banner: BannerList.Banner) {
                // The listener is looked up at each click, so one set later still receives clicks;
                // while it is null, the click is dropped.
                bannerView.getOnBannerClickListener()?.onBannerClick(banner)
            }
        })
    }
}
