package helper;

/**
 * util.IntentUtils under the name its callers here use.
 */
public final class ExtraHelper extends util.IntentUtils {
    private ExtraHelper() {
    }
}
