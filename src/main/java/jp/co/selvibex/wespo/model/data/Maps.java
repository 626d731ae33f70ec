/*
 * Holds four strings from one JSON entry: an image path, an individual_rules_cd code, a URL and a
 * web view page title, mapped by Gson through @SerializedName and exposed through plain getters
 * and setters without validation.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Maps implements Serializable {
    @SerializedName("image_path")
    private String imagePath;
    @SerializedName("individual_rules_cd")
    private String individualRulesCd;
    /**
     * url and imagePath are stored as received; nothing here checks that they are absolute or well
     * formed, and each is null when its key is absent.
     */
    @SerializedName("url")
    private String url;
    @SerializedName("web_view_page_title")
    private String webViewPageTitle;

    public final String getImagePath() {
        return this.imagePath;
    }

    public final String getIndividualRulesCd() {
        return this.individualRulesCd;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getWebViewPageTitle() {
        return this.webViewPageTitle;
    }

    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public final void setIndividualRulesCd(String individualRulesCd) {
        this.individualRulesCd = individualRulesCd;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setWebViewPageTitle(String webViewPageTitle) {
        this.webViewPageTitle = webViewPageTitle;
    }
}
