package request;

import androidx.lifecycle.LifecycleOwner;

import requests.PostRequest;

/**
 * A POST request (the callers' name for it).
 */
public class SmsApiRequest extends PostRequest {

    public SmsApiRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
