package jp.co.bradavio.AIBeaconSDK;

import java.util.HashMap;
import java.util.List;

/**
 * JSONデータを保持するためのクラス
 */
class AIJSONObject {

    /**
     * JSONデータ
     */
    Object rawObject;


    /**
     * コンストラクタ
     */
    AIJSONObject() {
        rawObject = null;
    }

    /**
     * コンストラクタ
     *
     * @param rawObject JSONデータ
     */
    AIJSONObject(Object rawObject) {
        this.rawObject = rawObject;
    }


    // MARK: <Public Methods>

    /**
     * HashMapインスタンス化
     *
     * @return HashMapインスタンス
     */
    HashMap<String, Object> toHashMap() {
        if (rawObject == null) {
            return null;
        }
        // Only HashMap is accepted, so other Map implementations return null.
        if (rawObject instanceof HashMap) {
            return (HashMap) AIUtils.objectToHashMap(rawObject);
        }

        return null;
    }

    /**
     * Listインスタンス化
     *
     * @return Listインスタンス
     */
    List<Object> toList() {
        if (rawObject == null) {
            return null;
        }
        // Any raw object that is not a List, such as a map, returns null.
        if (rawObject instanceof List) {
            return AIUtils.objectToList(rawObject);
        }
        return null;
    }

    // MARK: <Public Methods for Debug>

    /**
     * 文字列生成
     *
     * @return String値
     */
    @Override
    public String toString() {
        return "{" +
                "rawObject=" + rawObject +
                "}";
    }
}
