package request;

import androidx.lifecycle.LifecycleOwner;

import requests.SimpleRequest;

/**
 * A DELETE request (the callers' name for it).
 */
public class OrganizationOperationRequest extends SimpleRequest {

    public OrganizationOperationRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
