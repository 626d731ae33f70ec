/*
 * Holds one notice as received in JSON: title, date, body content, a detail URL, and an image path
 * with its aspect. Each is a plain String bound by @SerializedName and moved through unchecked
 * getters and setters, and toString prints all six.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class NoticeDetail implements Serializable {
    @SerializedName("content")
    private String content;
    /**
     * date is kept as the raw string; any parsing or formatting is left to callers.
     */
    @SerializedName("date")
    private String date;
    @SerializedName("detail_url")
    private String detailUrl;
    /**
     * imageAspect is a String, not a number, so a caller that sizes the image must parse it and
     * handle null when the key is absent.
     */
    @SerializedName("image_aspect")
    private String imageAspect;
    @SerializedName("image_path")
    private String imagePath;
    @SerializedName("title")
    private String title;

    public final String getContent() {
        return this.content;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getDetailUrl() {
        return this.detailUrl;
    }

    public final String getImageAspect() {
        return this.imageAspect;
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public final void setImageAspect(String imageAspect) {
        this.imageAspect = imageAspect;
    }

    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "NoticeDetail(title=" + this.title + ", date=" + this.date + ", content=" + this.content + ", detailUrl=" + this.detailUrl + ", imagePath=" + this.imagePath + ", imageAspect=" + this.imageAspect + ")";
    }
}
