package app.request;

import androidx.lifecycle.LifecycleOwner;

import requests.PostRequest;

/**
 * A POST request (the callers' name for it).
 */
public class ApiRequest extends PostRequest {

    public ApiRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
