package zp.videoplayer;

public final class BuildConfig {
    public static final String APPLICATION_ID = "zp.videoplayer";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "1.10";
}
