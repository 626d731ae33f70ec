/*
 * Holds the SDK's shared constants: the preference-store keys, the beacon monitoring limit and
 * proximity codes, request intervals in seconds, the push notification channel, and the server
 * endpoint URLs. Static fields are initialized in the order they appear, so
 * kAINodeServerApiBaseUrl is declared above every endpoint that appends a path segment to it. The
 * base URLs are resolved once, when the class is initialized, through serverBaseUrl. The
 * push-detail endpoint and kAIPushServerApiBaseUrl each call serverBaseUrl on their own, so they
 * read the same property separately. The private constructor keeps the class from being
 * instantiated.
 */
package jp.co.bradavio.AIBeaconSDK;

/**
 * 定数群
 */
class AIDefines {
    /**
     * SDKバージョン
     */
    static final String kAISdkVersion = "1.11.2";

    /**
     * モジュール識別子
     */
    static final String kAIModuleName = "AIBeaconSDK";

    /**
     * パッケージ名
     */
    static final String kAIPackageName = "jp.co.bradavio.AIBeaconSDK";

    /**
     * AAID
     */
    static final String kAIStoreKeyAAID = "mA6SZVdQtyg95hy8";

    /**
     * AndroidID
     */
    static final String kAIStoreKeyAndroidId = "b6T3EF29BcGUu3mE";

    /**
     * OSバージョン
     */
    static final String kAIStoreKeyOldOsVersion = "OldOsVersion";

    /**
     * SDKバージョン
     */
    static final String kAIStoreKeyOldSdkVersion = "OldSdkVersion";

    /**
     * AndroidUUID
     */
    static final String kAIStoreKeyAndroidUuid = "AndroidUUID";

    /** FCMレジストレーショントークン
     * {@link AIFirebaseMessagingService#onNewToken(String)} から値を格納する。
     */
    static final String kAIStoreKeyStoredFcmRegistrationToken = "StoredFcmRegistrationToken";

    /** Push通知用レジストレーショントーク
     */
    static final String kAIStoreKeyOldRegistrationToken = "OldRegistrationToken";

    /**
     * 計測状態
     */
    static final String kAIStoreKeyAiBeaconMonitoringStatus = "AiBeaconMonitoringStatus";

    /** AiBeacon Push通知フラグ
     */
    static final String kAIStoreKeyAiBeaconPushNotificationFlags = "AiBeaconPushNotificationFlags";

    /** AiBeaconServiceUUID
     */
    static final String kAIStoreKeyAiBeaconServiceUuid = "J3YapbdT6QDyPj9r";

    /** AiBeaconServiceUUIDの更新日時
     */
    static final String kAIStoreKeyAiBeaconServiceUuidLastUpdatedTime = "AiBeaconServiceUuidLastUpdatedTime";

    /** 固定MACアドレスから生成したUUID値
     */
    static final String kAIStoreKeyUuidFromFixedMacAddress = "8Dj6yz1nM2w55rqo";

    /**
     * AiBeaconManagerインスタンスのプロパティ
     */
    static final String kAIStoreKeyAiBeaconManagerInfoPrefix = "AIBeaconManager.info.";

    /** RegisterServiceAPIの最終リクエスト日時
     */
    static final String kStoreKeyRegisterServiceApiLastRequestTime = "RegisterServiceApiLastRequestTime";

    /** Active Userがリクエストされた最終日時
     */
    static final String kAIStoreKeyActiveUserInfoSendApiLastRequestTime = "ActiveUserInfoSendApiLastRequestTime";

    /** AiBeaconモニタリングの最大数
     */
    static final int kAIAiBeaconMonitoringMaxNumber = 19;

    /** AiBeacon近接状態: 不明
     */
    static final int kAIAiBeaconProximityUnknown = 0;

    /** AiBeacon近接状態: immediate
     */
    static final int kAIAiBeaconProximityImmediate = 1;

    /** AiBeacon近接状態: near
     */
    static final int kAIAiBeaconProximityNear = 2;

    /** AiBeacon近接状態: far
     */
    static final int kAIAiBeaconProximityFar = 3;

    /** AiBeaconの圏外判定の条件回数
     */
    static final int kAIAiBeaconRegionExitDecisionCount = 5;

    /** AiBeacon Push通知フラグデフォルト値
     */
    static final int kAIDefaultAIBeaconPushNotificationFlags = 0xFF;

    /** AiBeaconサービスUUIDデフォルト値
     */
    static final String kAIDefaultAiBeaconServiceUuid = "00000000-0000-0000-0000-000000000000";

    /** AiBeaconサービスUUIDの取得頻度
     */
    static final long kAIRegisterServiceApiRequestInterval = 86400L; // 24 * 60 * 60 [sec]

    /** アクティブユーザー情報の送信頻度
     */
    static final int kAIActiveUserCheckInterval = 604800; // 7 * 24 * 60 * 60 [sec]

    /** Get情報の取得頻度
     */
    static final long kAIGetInfoApiRequestInterval = 3600L; // 60 * 60 [sec]

    /**
     * PushNotification用チャンネルID
     */
    static final String kAIPushNotificationChannelId = "aibeacon_push";

    /**
     * PushNotification用チャンネル名
     */
    static final String kAIPushNotificationChannelName = "プッシュ通知";

    /**
     * NodeServerのAPIベースURL
     */
    static final String kAINodeServerApiBaseUrl = serverBaseUrl("aibeacon.node.baseUrl");

    /**
     * NodeServer/Get情報APIエンドポイント
     */
    static final String kAINodeServerApiEndpointGetInfo = kAINodeServerApiBaseUrl + "Get/";

    /** PushServer/Push通知詳細取得APIエンドポイント
     */
    static final String kAIPushServerApiEndpointGetPushNotificationDetail= serverBaseUrl("aibeacon.push.baseUrl") + "Sns/get-detail/";

    /** PushServer共通APIベースURL
     */
    static final String kAIPushServerApiBaseUrl = serverBaseUrl("aibeacon.push.baseUrl");

    /**
     * NodeServer/AIBeaconサービス登録・更新APIエンドポイント
     */
    static final String kAINodeServerApiEndpointRegisterService = kAINodeServerApiBaseUrl + "Areg/";

    /**
     * NodeServer/Active User情報送信APIエンドポイント
     */
    static final String kAINodeServerApiEndpointSendActiveUserInfo = kAINodeServerApiBaseUrl + "Ping/";

    /**
     * NodeServer/1件の発見情報送信APIエンドポイント
     */
    static final String kAINodeServerApiEndpointSendContactInfo = kAINodeServerApiBaseUrl + "Ab/";

    /**
     * NodeServer/複数件の発見情報送信APIエンドポイント
     */
    static final String kAINodeServerApiEndpointSendMultipleContactInfo = kAINodeServerApiBaseUrl + "Ble/post-ib/";

    /**
     * NodeServer/位置情報取得設定取得APIエンドポイント
     */
    static final String kAINodeServerApiEndpointGetLocationInformationCollectionControl = kAINodeServerApiBaseUrl + "Gps/get-control/";

    /**
     * NodeServer/位置情報送信APIエンドポイント
     */
    static final String kAINodeServerApiEndpointSendLocationInformation = kAINodeServerApiBaseUrl + "Gps/post-location/";

    /** グローバルプッシュ通知の有効化APIエンドポイント
     */
    static final String kAINodeServerApiEndpointResetGlobalNotification = kAINodeServerApiBaseUrl + "Apush/reset-global-notification/";

    /** グローバルプッシュ通知の無効化APIエンドポイント
     */
    static final String kAINodeServerApiEndpointStopGlobalNotification = kAINodeServerApiBaseUrl + "Apush/stop-global-notification/";

    /** ユーザのカスタムプロパティをサーバーにセット　カスタムパラメータ送信APIエンドポイント
     */
    static final String kAINodeServerApiEndpointSendCustomParameters = kAINodeServerApiBaseUrl + "Areg/custom-params/";


    /**
     * コンストラクタ
     */
    private AIDefines() {
    }

    /**
     * The SDK's servers are a setting: the system property given (aibeacon.node.baseUrl,
     * aibeacon.push.baseUrl), by default the stand-in server on this machine (port wespo.api.port).
     */
    private static String serverBaseUrl(String property) {
        // System.getProperty(key, default) returns the property's value when it is set; otherwise
        // it builds a URL for the local machine whose port comes from wespo.api.port, or "8080"
        // when that is also unset. The value is read only at class initialization, so a property
        // set after AIDefines is first touched has no effect. Every endpoint appends a segment
        // such as "Get/" straight onto the result, so an overriding value must end with "/". For
        // example, with no properties set, kAINodeServerApiEndpointGetInfo is the local URL on
        // port 8080 followed by "Get/".
        return System.getProperty(property, "http://127.0.0.1:" + System.getProperty("wespo.api.port", "8080") + "/");
    }
}
