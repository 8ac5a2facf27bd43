// Stand-in for Google Play services' Api (not available here): names a service a GoogleApiClient is
// built with; O is the type of the options the service is added with.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
