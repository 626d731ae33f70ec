/*
 * Holds a list of point batches read by Gson from the "expiration_points" array, each batch with
 * an expiration date, an amount and a type. Both classes are Serializable and print their contents
 * through toString.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class ExpirationPoints
    implements Serializable
{

    /**
     * Null when the key is missing, whereas an empty JSON array gives an empty list.
     */
    @SerializedName("expiration_points")
    private List<ExpirationPoint> expirationPoints;

    public final List<ExpirationPoint> getExpirationPoints()
    {
        return expirationPoints;
    }

    public final void setExpirationPoints(List<ExpirationPoint> expirationPoints)
    {
        this.expirationPoints = expirationPoints;
    }

    /**
     * The list prints through its own toString, so elements render via ExpirationPoint.toString
     * inside brackets. A null list prints as "ExpirationPoints(expirationPoints=null)".
     */
    @Override
    public String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("ExpirationPoints(expirationPoints=");
        stringbuilder.append(expirationPoints);
        stringbuilder.append(")");
        return stringbuilder.toString();
    }

    public static final class ExpirationPoint
        implements Serializable
    {

        /**
         * Kept as the raw string from the response; nothing here parses it.
         */
        @SerializedName("expiration_date")
        private String expirationDate;
        @SerializedName("point")
        private int point;
        @SerializedName("point_type")
        private int pointType;

        public final String getExpirationDate()
        {
            return expirationDate;
        }

        public final int getPoint()
        {
            return point;
        }

        public final int getPointType()
        {
            return pointType;
        }

        public final void setExpirationDate(String expirationDate)
        {
            this.expirationDate = expirationDate;
        }

        public final void setPoint(int point)
        {
            this.point = point;
        }

        public final void setPointType(int pointType)
        {
            this.pointType = pointType;
        }

        /**
         * Every field is printed: a point of 100 with type 2 and no date gives
         * "ExpirationPoints(expirationDate=null, point=100, pointType=2)".
         */
        @Override
        public String toString()
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("ExpirationPoints(expirationDate=");
            stringbuilder.append(expirationDate);
            stringbuilder.append(", point=");
            stringbuilder.append(point);
            stringbuilder.append(", pointType=");
            stringbuilder.append(pointType);
            stringbuilder.append(")");
            return stringbuilder.toString();
        }

    }

}
