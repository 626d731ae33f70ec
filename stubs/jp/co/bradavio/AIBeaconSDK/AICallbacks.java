// Stand-in for AICallbacks of the AIBeacon SDK (jp.co.bradavio.AIBeaconSDK), whose library can't
// be had: the callback types that the SDK's classes hand their results to.
package jp.co.bradavio.AIBeaconSDK;

public final class AICallbacks {

    private AICallbacks() {
    }

    public interface Callable {
        void call();
    }

    public interface WithString {
        void call(String data);
    }

    public interface WithStringError {
        void call(String data, Error error);
    }

    interface WithAPIResponse {
        void call(AIAPIResponse response);
    }
}
