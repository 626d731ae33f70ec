package jp.co.bradavio.AIBeaconSDK;

/**
 * contains API response.
 */
class AIAPIResponse {

    /**
     * enumerates response formats.
     */
    enum Format {
        /**
         * Plain returns only the text; Json also parses the text into jsonObject.
         */
        Plain,      // responseText
        Json,       // responseText, jsonObject
    }

    /**
     * result: success or faliue.
     */
    boolean result = false;

    /**
     * error.
     */
    Error error = null;

    /**
     * response text, if exists.
     */
    String responseText = "";
    // members for json

    /**
     * json object, if result is success ans response format type is json.
     */
    AIJSONObject jsonObject = new AIJSONObject();

    /**
     * set error message.
     *
     * @param errorMessage error message
     * @return API response
     */
    AIAPIResponse setError(String errorMessage) {

        // Setting an error leaves result unchanged, so result stays false on a response made with
        // the no-argument constructor.
        error = new Error(errorMessage);

        return this;
    }

    /**
     * set error.
     *
     * @param inError error
     * @return API response
     */
    AIAPIResponse setError(Error inError) {

        error = inError;

        return this;
    }

    /**
     * constructor.
     *
     * @param inResult   result
     * @param inResponse response
     */
    AIAPIResponse(boolean inResult, String inResponse) {

        // Only this constructor can set result to true; a null text keeps the empty default.
        result = inResult;

        if (inResponse != null) {
            responseText = inResponse;
        }
    }

    /**
     * constructor. do nothing.
     */
    AIAPIResponse() {
        /* do nothing */
    }


    /**
     * set json object.
     *
     * @param inJson json object
     * @return API response
     */
    AIAPIResponse setJsonObject(AIJSONObject inJson) {

        // Null is ignored, so jsonObject is never null.
        if (inJson != null) {
            jsonObject = inJson;
        }

        return this;
    }

    @Override
    public String toString() {
        return "{" +
                "result=" + result +
                ",error=" + error +
                ",responseText=" + responseText +
                ",jsonObject=" + jsonObject +
                "}";
    }
}
