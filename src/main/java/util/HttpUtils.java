package util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import callback.OnHttpListener;

public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * The type argument a callback gives {@link OnHttpListener}, through the nearest class or
     * interface that binds it: {@code HttpData<X>} for {@code new HttpCallback<HttpData<X>>(...) {}},
     * Object for an activity that implements {@code OnHttpListener<Object>}. Object when none is
     * bound.
     */
    public static Type getGenericType(Object object) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            Type superclass = type.getGenericSuperclass();
            if (superclass instanceof ParameterizedType && OnHttpListener.class.isAssignableFrom(type.getSuperclass())) {
                return boundArgument((ParameterizedType) superclass);
            }
            for (Type face : type.getGenericInterfaces()) {
                if (face instanceof ParameterizedType && ((ParameterizedType) face).getRawType() == OnHttpListener.class) {
                    return boundArgument((ParameterizedType) face);
                }
            }
        }
        return Object.class;
    }

    private static Type boundArgument(ParameterizedType type) {
        Type argument = type.getActualTypeArguments()[0];
        return argument instanceof Class || argument instanceof ParameterizedType ? argument : Object.class;
    }
}
