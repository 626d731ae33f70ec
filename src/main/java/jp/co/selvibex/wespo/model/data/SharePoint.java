/*
 * Holds one member number, a kgCd value and a point count, read from the kaiin_no, kg_cd and point
 * keys, and is Serializable so it can pass through Java object serialization.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SharePoint implements Serializable {

    /** 会員番号 */
    @SerializedName("kaiin_no")
    private String kaiinNo;
    @SerializedName("kg_cd")
    private String kgCd;
    /** ポイント */
    @SerializedName("point")
    private int point;

    public final String getKaiinNo() {
        return this.kaiinNo;
    }

    public final String getKgCd() {
        return this.kgCd;
    }

    /**
     * point is an int, so a missing key reads as 0.
     */
    public final int getPoint() {
        return this.point;
    }

    public final void setKaiinNo(String kaiinNo) {
        this.kaiinNo = kaiinNo;
    }

    public final void setKgCd(String kgCd) {
        this.kgCd = kgCd;
    }

    public final void setPoint(int point) {
        this.point = point;
    }

    /**
     * Lists kgCd first, then point, then kaiinNo, which is not the field order; for example kgCd
     * "A1", point 30 and kaiinNo "123" give SharePoint(kgCd=A1, point=30, kaiinNo=123), and a null
     * string prints as null.
     */
    @Override
    public String toString() {
        return "SharePoint(kgCd=" + this.kgCd + ", point=" + this.point + ", kaiinNo=" + this.kaiinNo + ")";
    }
}
