package request;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import httprequest.HttpRequest;

/**
 * A PUT request: the API's parameters go in the body (JSON or form, as the API declares).
 */
public class ApiRequest extends HttpRequest<ApiRequest> {

    public ApiRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    @NonNull
    @Override
    public String getRequestMethod() {
        return "PUT";
    }
}
