/*
 * Maps a JSON response whose "topics" object carries bookmark state for one topic into
 * BookmarkInfo and its nested Bookmark, using Gson field annotations. Callers read or change the
 * flags through the getters and setters.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class BookmarkInfo
    extends ApiResponseBase
{

    /**
     * The Java name differs from the JSON key "topics". Gson matches on the annotation, so the
     * field can be renamed as long as the annotation keeps the key. The field stays null when the
     * key is missing.
     */
    @SerializedName("topics")
    private Bookmark bookmark;

    public final Bookmark getBookmark()
    {
        return bookmark;
    }

    public final void setBookmark(Bookmark bookmark)
    {
        this.bookmark = bookmark;
    }

    /**
     * Serializable, so the nested object can be written out on its own, apart from the enclosing
     * response.
     */
    public static final class Bookmark
        implements Serializable
    {

        @SerializedName("is_bookmark")
        private boolean isBookmark;
        @SerializedName("is_card_holding")
        private boolean isCardHolding;
        @SerializedName("originator_id")
        private int originatorId;
        @SerializedName("topics_id")
        private int topicsId;

        public final int getOriginatorId()
        {
            return originatorId;
        }

        public final int getTopicsId()
        {
            return topicsId;
        }

        public final boolean isBookmark()
        {
            return isBookmark;
        }

        public final boolean isCardHolding()
        {
            return isCardHolding;
        }

        public final void setBookmark(boolean isBookmark)
        {
            this.isBookmark = isBookmark;
        }

        public final void setCardHolding(boolean isCardHolding)
        {
            this.isCardHolding = isCardHolding;
        }

        public final void setOriginatorId(int originatorId)
        {
            this.originatorId = originatorId;
        }

        public final void setTopicsId(int topicsId)
        {
            this.topicsId = topicsId;
        }

        /**
         * Only topicsId and isBookmark are printed. For topicsId 12 and a set bookmark flag the
         * result is "Bookmark(topicsId=12, isBookmark=true)".
         */
        @Override
        public String toString()
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("Bookmark(topicsId=");
            stringbuilder.append(topicsId);
            stringbuilder.append(", isBookmark=");
            stringbuilder.append(isBookmark);
            stringbuilder.append(")");
            return stringbuilder.toString();
        }

        /**
         * -1 marks an originator ID that was never supplied. Gson runs this no-arg constructor
         * before filling fields, so a response without "originator_id" leaves -1 rather than 0.
         */
        public Bookmark()
        {
            originatorId = -1;
        }
    }

}
