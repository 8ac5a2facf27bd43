// Stand-in for the Facebook Android SDK's HttpMethod (not available here): the method of a Graph request.
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET here; the SDK also has POST and DELETE.
     */
    GET
}
