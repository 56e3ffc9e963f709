/*
 * A single callback for a key press, with its code and event.
 */
package app.rfid;

import android.view.KeyEvent;

public interface KeyListener
{
	void onKeyDown(int keyCode, KeyEvent event);
}
