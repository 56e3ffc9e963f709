package request;

import androidx.lifecycle.LifecycleOwner;

import requests.GetRequest;

/**
 * A GET request (the callers' name for it).
 */
public class QueryRequest extends GetRequest {

    public QueryRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }
}
