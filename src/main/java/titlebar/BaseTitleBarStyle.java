package titlebar;

import com.prirarel.widget.bar.ITitleBarStyle;

/**
 * The title bar's look with TitleBar's defaults; app.wf.TitleBarStyle overrides it for the app.
 */
public abstract class BaseTitleBarStyle implements ITitleBarStyle {
}
