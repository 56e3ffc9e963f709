package app.editor2;

import font.FontHelper;

public interface EditorListener extends FontHelper {

    /**
     * Callback receiving a single value.
     */
    interface ValueCallback {
        void accept(Object value);
    }

    /**
     * Callback receiving a single item or a pair of items.
     */
    interface ItemCallback {
        void onItem(Object item);
        void onPair(Object a, Object b);
    }
}
