package request;

import androidx.lifecycle.LifecycleOwner;

import requests.GetRequest;

/**
 * A GET request (the callers' name for it).
 */
public class DecodeOrganizationRequest extends GetRequest {

    public DecodeOrganizationRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
