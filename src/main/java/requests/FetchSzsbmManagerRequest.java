package requests;

import androidx.lifecycle.LifecycleOwner;

/**
 * A GET request (the callers' name for it).
 */
public class FetchSzsbmManagerRequest extends GetRequest {

    public FetchSzsbmManagerRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
