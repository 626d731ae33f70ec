package jp.co.selvibex.wespo;

/**
 * The build settings that the code reads (an Android Gradle build generates this class).
 */
public final class BuildConfig {
    private BuildConfig() {
    }

    public static final String BUILD_TYPE = "release";
}
