/*
 * Finds the FCM sender ID from a FirebaseApp and obtains an FCM registration token for it. When
 * Firebase returns no token, it falls back to the token that AIFirebaseMessagingService.onNewToken
 * stored. The blocking variant runs the fetch on another thread, hands the result back through a
 * small holder object, and returns it. The callback variant starts a new thread and passes the
 * token to the callback. Both variants go through requestFcmToken and getFcmToken.
 */
package jp.co.bradavio.AIBeaconSDK;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * FCM関連ヘルパークラス
 */
public class AIFCMHelper {

    /**
     * FCMセンダーIDを取得する。
     *
     * @return [OK] FCMセンダーID/[NG] null
     */
    public static String getSenderId() {
        // A null name makes the lookup try the "AIBeaconFCM" app first and then fall back to the
        // default app.
        return getSenderId(null);
    }

    /**
     * 指定した FirebaseApp から FCM senderId を取得する。nameは、独自FCM用インスタンス名を指定することも可能。
     *
     * @param name FCM用FirebaseApp名。null: "AIBeaconFCM" のFirebaseApp (取得できなければ default FirebaseApp), "..." : 指定したインスタンス名のFirebaseApp
     * @return [OK] FCMセンダーID/[NG] null
     */
    static String getSenderId(String name) {
        AILog.d("invoke");
        FirebaseApp firebaseApp = null;
        // The outer catch handles a failure of the default-app lookup or of the named lookup, and
        // returns null in either case.
        try {
            if (name == null) {
                try {
                    AILog.d("get 'AIBeaconFCM' instance");
                    firebaseApp = FirebaseApp.getInstance("AIBeaconFCM");
                } catch (IllegalStateException ex) {
                    AILog.d("IllegalStateException: message = " + ex.getMessage());
                    AILog.d("get default instance");
                    firebaseApp = FirebaseApp.getInstance();
                }
            } else {
                AILog.d("get '" + name + "' instance");
                firebaseApp = FirebaseApp.getInstance(name);
            }
        } catch (IllegalStateException ex) {
            AILog.d("IllegalStateException: message = " + ex.getMessage());
            return null;
        }
        if (firebaseApp == null) {
            AILog.d("firebaseApp is null");
            return null;
        }
        FirebaseOptions options = firebaseApp.getOptions();
        AILog.d("firebaseOptions = " + options);
        // The sender ID may be null if the options carry none. It is returned unchanged, and
        // onMessageReceived treats a null or empty value as a mismatch.
        String senderId = options.getGcmSenderId();
        AILog.d("senderId = " + senderId);
        return senderId;
    }

    /**
     * FCMレジストレーショントークンを取得する。
     *
     * @param senderId FCMセンダーID
     * @return [OK] レジストレーショントークン/[NG] null
     */
    static String getRegistrationToken(final String senderId) {
        AILog.d("invoke");
        AILog.d("senderId = " + senderId);

        // An anonymous class can only capture effectively final locals. The holder reference stays
        // final while the callable writes its field.
        class Container {
            Token token = null;
        }
        final Container holder = new Container();

        // The token is read right after this call, so this code depends on the callable having
        // finished before performSyncOnOtherThread returns.
        AIUtils.performSyncOnOtherThread(new AICallbacks.Callable() {
            @Override
            public void call() {
                holder.token = requestFcmToken(senderId);
            }
        });

        // getFcmToken always returns a Token, but its error field is ignored here. A null senderId
        // therefore just yields a null token.
        String registrationToken = holder.token.value;
        AILog.d("registrationToken = " + registrationToken);
        return registrationToken;
    }


    /**
     * コンストラクタ
     */
    private AIFCMHelper() {
    }

    /**
     * FCMレジストレーショントークンを取得する。(非同期)
     *
     * @param senderId   FCMセンダーID
     * @param completion レジストレーショントーク取得後のコールバック
     */
    static void getRegistrationToken(final String senderId, final AICallbacks.WithStringError completion) {
        AILog.d("invoke");
        AILog.d("senderId = " + senderId);

        // A new thread is started for each call, so the completion runs on that background thread,
        // not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Token token = requestFcmToken(senderId);

                String registrationToken = token.value;
                AILog.d("registrationToken = " + registrationToken);

                if (completion != null) {
                    // The error argument is always null. A failure reaches the caller only as a
                    // null token.
                    completion.call(registrationToken, null);
                }
            }
        }).start();
    }


    // MARK: Private Methods

    /**
     * FCMのレジストレーショントーク値を取得する。
     * センダーIDがnullの場合はエラーを戻り値に含める。
     *
     * @param senderId センダーID
     * @return {@link Token}インスタンス
     */
    static Token requestFcmToken(String senderId) {
        return getFcmToken(senderId);
    }

    /**
     * Firebaseからレジストレーショントークンを取得する。
     * 取得できなかった場合は保存済みのトークンを使用する。
     *
     * @param senderId センダーID
     * @return {@link Token}インスタンス
     */
    private static Token getFcmToken(String senderId) {
        AILog.d("invoke");
        AILog.d("senderId = " + senderId);
        // Without a sender ID no request is made, and the Token carries an Error with a null
        // value.
        if (senderId == null) {
            AILog.d("senderId is null");
            return new Token(null, new Error("senderId is null"));
        }

        String token = null;
        try {
            // The getToken call blocks, which is why both public paths run this method off the
            // calling thread. NoClassDefFoundError is caught for the case where the instance-ID
            // classes are absent at runtime.
            token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
        } catch (IOException | NoClassDefFoundError ex) {
            AILog.d(ex.getClass().getSimpleName() + ": message = " + ex.getMessage());
        }

        // When the fetch fails or returns null, the token saved by onNewToken is used. That saved
        // token may itself be null.
        if (token == null) {
            token = AIUtils.getStoredFcmRegistrationToken();
        }

        AILog.d("token = " + token);

        // The error is null here even when the token is still null.
        return new Token(token, null);
    }

    /**
     * FCMが利用可能か取得する。
     *
     * @return [true] 利用可能 / [false] 利用不可能
     */
    static boolean isAvailable() {
        // This checks only that the messaging class can be found. It does not check whether a
        // FirebaseApp is configured.
        return AIUtils.exitstsClass("com.google.firebase.messaging.FirebaseMessaging");
    }

    // MARK: Inner Class

    /**
     * FCMのトークンの値またはトークン取得エラー(発生時のみ)を保持するためのクラス
     */
    private static class Token {
        String value;
        Error error;

        Token(String value, Error error) {
            this.value = value;
            this.error = error;
        }
    }
}
