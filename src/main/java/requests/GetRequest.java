package requests;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import httprequest.HttpRequest;

/**
 * A GET request: the API's parameters go in the query.
 */
public class GetRequest extends HttpRequest<GetRequest> {

    public GetRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    @NonNull
    @Override
    public String getRequestMethod() {
        return "GET";
    }
}
