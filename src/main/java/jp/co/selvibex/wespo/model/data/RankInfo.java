/*
 * Holds rank display data from JSON: current and next rank texts, two graph colour strings, a link
 * URL, and three long amounts for maximum point, money needed for the next rank and total money.
 * Gson fills the fields by @SerializedName, the accessors pass values through unchanged, and
 * toString prints every field except nextRankText.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class RankInfo implements Serializable {
    /**
     * Colours are kept as the received strings; converting them to a colour value and handling a
     * null or malformed entry is up to the caller.
     */
    @SerializedName("graph_color1")
    private String graphColor1;
    @SerializedName("graph_color2")
    private String graphColor2;
    @SerializedName("link_url")
    private String linkUrl;
    /**
     * The amounts are long, so values above the int range still parse; a missing key reads 0.
     */
    @SerializedName("max_point")
    private long maxPoint;
    @SerializedName("next_rank_text")
    private String nextRankText;
    @SerializedName("rank_text")
    private String rankText;
    /**
     * Nothing here derives requiredMoneyNextRank from totalMoney or maxPoint; all three come
     * straight from the response and are not checked against each other.
     */
    @SerializedName("required_money_next_rank")
    private long requiredMoneyNextRank;
    @SerializedName("total_money")
    private long totalMoney;

    public final String getGraphColor1() {
        return this.graphColor1;
    }

    public final String getGraphColor2() {
        return this.graphColor2;
    }

    public final String getLinkUrl() {
        return this.linkUrl;
    }

    public final long getMaxPoint() {
        return this.maxPoint;
    }

    public final String getNextRankText() {
        return this.nextRankText;
    }

    public final String getRankText() {
        return this.rankText;
    }

    public final long getRequiredMoneyNextRank() {
        return this.requiredMoneyNextRank;
    }

    public final long getTotalMoney() {
        return this.totalMoney;
    }

    public final void setGraphColor1(String graphColor1) {
        this.graphColor1 = graphColor1;
    }

    public final void setGraphColor2(String graphColor2) {
        this.graphColor2 = graphColor2;
    }

    public final void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public final void setMaxPoint(long maxPoint) {
        this.maxPoint = maxPoint;
    }

    public final void setNextRankText(String nextRankText) {
        this.nextRankText = nextRankText;
    }

    public final void setRankText(String rankText) {
        this.rankText = rankText;
    }

    public final void setRequiredMoneyNextRank(long requiredMoneyNextRank) {
        this.requiredMoneyNextRank = requiredMoneyNextRank;
    }

    public final void setTotalMoney(long totalMoney) {
        this.totalMoney = totalMoney;
    }

    @Override
    public String toString() {
        return "RankInfo(rankText=" + this.rankText + ", graphColor1=" + this.graphColor1 + ", graphColor2=" + this.graphColor2 + ", linkUrl=" + this.linkUrl + ", maxPoint=" + this.maxPoint + ", requiredMoneyNextRank=" + this.requiredMoneyNextRank + ", totalMoney=" + this.totalMoney + ")";
    }
}
