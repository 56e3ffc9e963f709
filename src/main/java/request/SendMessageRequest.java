package request;

import androidx.lifecycle.LifecycleOwner;

import requests.PostRequest;

/**
 * A POST request (the callers' name for it).
 */
public class SendMessageRequest extends PostRequest {

    public SendMessageRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
