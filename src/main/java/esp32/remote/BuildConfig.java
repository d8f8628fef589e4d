package esp32.remote;

public final class BuildConfig {
    public static final String APPLICATION_ID = "esp32.remote";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "1.3";
}
