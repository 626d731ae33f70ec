// Stand-in for the BuildConfig of the AIBeacon SDK's library (jp.co.bradavio.AIBeaconSDK), which
// its build generates and the tree lacks: the library's build flags. AIUtils and AIAPIManager
// look up "DEBUG_<class name>" flags here by reflection; a flag that isn't declared reads false.
package jp.co.bradavio.AIBeaconSDK;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
