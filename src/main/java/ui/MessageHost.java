/*
 * Lets a screen show a message from text or a string resource.
 */
package ui;

import androidx.annotation.StringRes;

public interface MessageHost {

    void showMessage(CharSequence message);

    void showMessageRes(@StringRes int resId);
}
