package requests;

import androidx.lifecycle.LifecycleOwner;

/**
 * A DELETE request (the callers' name for it).
 */
public class DeleteSzsbmRequest extends SimpleRequest {

    public DeleteSzsbmRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
