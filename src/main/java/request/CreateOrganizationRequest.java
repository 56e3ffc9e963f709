package request;

import androidx.lifecycle.LifecycleOwner;

import requests.PostRequest;

/**
 * A POST request (the callers' name for it).
 */
public class CreateOrganizationRequest extends PostRequest {

    public CreateOrganizationRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
