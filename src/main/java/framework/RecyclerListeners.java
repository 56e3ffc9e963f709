package framework;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * core.RecyclerListeners under the name its callers here use; its listener interfaces are
 * reached through this name too.
 */
public abstract class RecyclerListeners<VH extends core.RecyclerListeners<?>.ViewHolder> extends core.RecyclerListeners<VH> {
    public RecyclerListeners(@NonNull Context context) {
        super(context);
    }
}
