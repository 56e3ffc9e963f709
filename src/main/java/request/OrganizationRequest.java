package request;

import androidx.lifecycle.LifecycleOwner;

import requests.GetRequest;

/**
 * A GET request (the callers' name for it).
 */
public class OrganizationRequest extends GetRequest {

    public OrganizationRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
