package request;

import androidx.lifecycle.LifecycleOwner;

/**
 * A PUT request (the callers' name for it).
 */
public class UserRegisterRequest extends ApiRequest {

    public UserRegisterRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
