package versioning;

public final class BuildConfig {
	public final static boolean DEBUG = false;
	public final static String PACKAGE_NAME = "com.syrovia.editor.label";
	public final static String BUILD_TYPE = "release";
}
