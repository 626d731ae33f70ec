/*
 * Holds the share details for one topic: its id, whether it may be shared, the share title and an
 * image path, each read from its response key.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

public final class TopicsShareInfo extends ApiResponseBase {

    /** 特集ID */
    @SerializedName("topics_id")
    private int topicsId;
    /** 特集のシェア可否 */
    @SerializedName("is_shareable")
    private boolean isShareable;
    /** 特集のシェアタイトル */
    @SerializedName("share_title")
    private String shareTitle;
    /** 特集の画像パス */
    @SerializedName("image_path")
    private String imagePath;

    /**
     * topicsId starts at -1 so a missing topics_id stays -1 when Gson calls this constructor;
     * isShareable has no such default and reads false when absent.
     */
    public TopicsShareInfo() {
        this.topicsId = -1;
    }

    /**
     * Returns null when image_path is absent; the path is kept exactly as sent, with nothing
     * checked or prepended.
     */
    public final String getImagePath() {
        return this.imagePath;
    }

    public final String getShareTitle() {
        return this.shareTitle;
    }

    public final int getTopicsId() {
        return this.topicsId;
    }

    public final boolean isShareable() {
        return this.isShareable;
    }

    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public final void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public final void setShareable(boolean isShareable) {
        this.isShareable = isShareable;
    }

    public final void setTopicsId(int topicsId) {
        this.topicsId = topicsId;
    }
}
