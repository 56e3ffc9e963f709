package titlebar;

import com.prirarel.widget.bar.OnTitleBarListener;

/**
 * The title bar's listener (left, title and right taps) under the name the screens' hosts use.
 */
public interface TitleBarListener extends OnTitleBarListener {
}
