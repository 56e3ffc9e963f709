package paper;

import com.syrovia.common.EventHub;
import com.syrovia.common.MessageHelper;

/** The last paper state a broadcast reported; refresh() tells the registered handlers. */
public class PaperState {
    public static final int MSG_PAPER_CHANGED = 1;

    public static volatile MessageHelper.PaperMessage paperInfo = null;

    public static final EventHub EVENTS = new EventHub();

    public static void refresh() {
        EVENTS.sendMessage(MSG_PAPER_CHANGED, paperInfo);
    }
}
