/*
 * Callbacks fired by the inventory loop for tag reads and per-second read counts.
 */
package app.rfid;

public interface InventoryListener
	extends KeyListener
{
	void onTagReceived(String[] result);
	void onTagRate(long rate);
}
