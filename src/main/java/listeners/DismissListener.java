package listeners;

/**
 * listener.DismissListener under the name its callers use.
 */
public interface DismissListener extends listener.DismissListener {
}
