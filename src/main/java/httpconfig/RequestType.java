package httpconfig;

import httpmodel.BodyType;

/**
 * An API that declares how its parameters go in a POST or PUT body (a form otherwise).
 */
public interface RequestType {

    BodyType getBodyType();
}
