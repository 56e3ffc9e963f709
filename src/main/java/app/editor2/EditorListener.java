package app.editor2;

import app.printer.AppInitializer;
import w3.ChangeHost;
import w3.EventHost;

public interface EditorListener extends AppInitializer, EventHost, ChangeHost {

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
