package hugh.android.app.guhanyu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
