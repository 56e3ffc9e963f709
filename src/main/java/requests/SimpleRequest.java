package requests;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import httprequest.HttpRequest;

/**
 * A DELETE request: the API's parameters go in the query.
 */
public class SimpleRequest extends HttpRequest<SimpleRequest> {

    public SimpleRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    @NonNull
    @Override
    public String getRequestMethod() {
        return "DELETE";
    }
}
