package listeners;

/**
 * listener.ItemClickListener under the name its callers use.
 */
public interface ItemClickListener extends listener.ItemClickListener {
}
