package request;

import androidx.lifecycle.LifecycleOwner;

import requests.SimpleRequest;

/**
 * A DELETE request (the callers' name for it).
 */
public class DeleteOrganizationRequest extends SimpleRequest {

    public DeleteOrganizationRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
