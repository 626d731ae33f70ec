/*
 * Response holding a list of point history entries together with the inquiry year and month. Gson
 * creates it through the implicit no-argument constructor, so the year and month initializers
 * apply whenever those keys are missing, while the list stays null in that case. Each PointHistory
 * entry is a Serializable row with a sequence number, entry date-time, point amount, status and
 * jwestKaiinNo.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class PointHistories extends ApiResponseBase {
    @SerializedName("point_histories")
    private List<PointHistory> pointHistories;
    /**
     * If the response omits inquiry_year or inquiry_month, the getters return 2019 and 8 from
     * these initializers; a JSON null also leaves them in place because the fields are primitive.
     */
    @SerializedName("inquiry_year")
    private int inquiryYear = 2019;
    @SerializedName("inquiry_month")
    private int inquiryMonth = 8;

    public static final class PointHistory implements Serializable {
        @SerializedName("entry_datetime")
        private String entryDatetime;
        /**
         * entryPoint and status are primitive ints, so missing keys read as 0, indistinguishable
         * from a real zero.
         */
        @SerializedName("entry_point")
        private int entryPoint;
        @SerializedName("jwest_kaiin_no")
        private String jwestKaiinNo;
        @SerializedName("sequence_number")
        private String sequenceNumber;
        @SerializedName("status")
        private int status;

        public final String getEntryDatetime() {
            return this.entryDatetime;
        }

        public final int getEntryPoint() {
            return this.entryPoint;
        }

        public final String getJwestKaiinNo() {
            return this.jwestKaiinNo;
        }

        public final String getSequenceNumber() {
            return this.sequenceNumber;
        }

        public final int getStatus() {
            return this.status;
        }

        public final void setEntryDatetime(String entryDatetime) {
            this.entryDatetime = entryDatetime;
        }

        public final void setEntryPoint(int entryPoint) {
            this.entryPoint = entryPoint;
        }

        public final void setJwestKaiinNo(String jwestKaiinNo) {
            this.jwestKaiinNo = jwestKaiinNo;
        }

        public final void setSequenceNumber(String sequenceNumber) {
            this.sequenceNumber = sequenceNumber;
        }

        public final void setStatus(int status) {
            this.status = status;
        }

        /**
         * Leaves out jwestKaiinNo; PointHistories.toString reaches this method through the list's
         * own toString.
         */
        @Override
        public String toString() {
            return "PointHistory(sequenceNumber=" + this.sequenceNumber + ", entryDatetime=" + this.entryDatetime + ", entryPoint=" + this.entryPoint + ", status=" + this.status + ")";
        }
    }

    public final int getInquiryMonth() {
        return this.inquiryMonth;
    }

    public final int getInquiryYear() {
        return this.inquiryYear;
    }

    public final List<PointHistory> getPointHistories() {
        return this.pointHistories;
    }

    public final void setInquiryMonth(int inquiryMonth) {
        this.inquiryMonth = inquiryMonth;
    }

    public final void setInquiryYear(int inquiryYear) {
        this.inquiryYear = inquiryYear;
    }

    public final void setPointHistories(List<PointHistory> pointHistories) {
        this.pointHistories = pointHistories;
    }

    /**
     * Prints year, month and the list, which delegates to each PointHistory.toString, or prints
     * null when no list was set.
     */
    @Override
    public String toString() {
        return "PointHistories(inquiry_year=" + this.inquiryYear + ", inquiryMonth=" + this.inquiryMonth + ", pointHistories=" + this.pointHistories + ")";
    }
}
