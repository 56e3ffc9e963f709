package request;

import androidx.lifecycle.LifecycleOwner;

/**
 * A PUT request (the callers' name for it).
 */
public class UpdateOrganizationRequest extends ApiRequest {

    public UpdateOrganizationRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
