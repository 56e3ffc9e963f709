package requests;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import httprequest.HttpRequest;

/**
 * A POST request: the API's parameters go in the body (JSON or form, as the API declares).
 */
public class PostRequest extends HttpRequest<PostRequest> {

    public PostRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    @NonNull
    @Override
    public String getRequestMethod() {
        return "POST";
    }
}
