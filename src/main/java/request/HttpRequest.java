package request;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import httpconfig.RequestType;

/**
 * A request whose method follows its API: GET for an API with no parameters and no declared
 * body (a query such as the organization list), POST otherwise (a code, a registration, a saved
 * form, a print count).
 */
public class HttpRequest extends httprequest.HttpRequest<HttpRequest> {

    public HttpRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    @NonNull
    @Override
    public String getRequestMethod() {
        if (getApiParams().getParams().isEmpty() && !(getRequestApi() instanceof RequestType)) {
            return "GET";
        }
        return "POST";
    }
}
