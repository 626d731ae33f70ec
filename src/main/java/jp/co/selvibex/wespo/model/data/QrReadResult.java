/*
 * Response carrying locker_no, rank and status; rank is a boxed Integer, so it stays null when
 * absent, whereas the primitive status reads 0.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

public final class QrReadResult extends ApiResponseBase {
    @SerializedName("locker_no")
    private String lockerNo;
    @SerializedName("rank")
    private Integer rank;
    @SerializedName("status")
    private int status;

    public final String getLockerNo() {
        return this.lockerNo;
    }

    public final Integer getRank() {
        return this.rank;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setLockerNo(String lockerNo) {
        this.lockerNo = lockerNo;
    }

    public final void setRank(Integer rank) {
        this.rank = rank;
    }

    public final void setStatus(int status) {
        this.status = status;
    }
}
