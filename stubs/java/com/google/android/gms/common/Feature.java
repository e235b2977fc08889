// Stand-in for Play services' Feature: a named, versioned capability that an API call needs. Only
// handed to a TaskApiCall builder, which doesn't keep it, so it holds nothing.
package com.google.android.gms.common;

public final class Feature {
    public Feature(String name, long version) {
    }
}
