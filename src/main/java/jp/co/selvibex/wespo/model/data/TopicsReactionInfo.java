/*
 * Carries one topic's reaction state from the topics object of a response: an id and a nullable
 * reaction flag, both held in the nested Info.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class TopicsReactionInfo extends ApiResponseBase {

    /** 特集情報 */
    @SerializedName("topics")
    private Info info;

    public final Info getInfo() {
        return this.info;
    }

    public final void setInfo(Info info) {
        this.info = info;
    }

    public static final class Info implements Serializable {

        /** 特集ID */
        @SerializedName("topics_id")
        private int topicsId;
        /** 特集リアクション有無 */
        @SerializedName("is_reaction")
        private Boolean isReaction;

        /**
         * topicsId starts at -1 and keeps that value when topics_id is missing and Gson builds the
         * object through this constructor.
         */
        public Info() {
            this.topicsId = -1;
        }

        public final int getTopicsId() {
            return this.topicsId;
        }

        /**
         * Boolean, not boolean, so the result is null when is_reaction is absent or sent as null;
         * unboxing it into a boolean without a check throws NullPointerException.
         */
        public final Boolean isReaction() {
            return this.isReaction;
        }

        public final void setReaction(Boolean isReaction) {
            this.isReaction = isReaction;
        }

        public final void setTopicsId(int topicsId) {
            this.topicsId = topicsId;
        }
    }
}
