package app.request;

import androidx.lifecycle.LifecycleOwner;

import requests.GetRequest;

/**
 * A GET request (the callers' name for it).
 */
public class ManagerRequest extends GetRequest {

    public ManagerRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
