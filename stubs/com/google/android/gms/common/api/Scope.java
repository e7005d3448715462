// Stand-in for Google Play services' com.google.android.gms.common.api.Scope: an OAuth scope name.
package com.google.android.gms.common.api;

public final class Scope {
    final String name;

    public Scope(String name) {
        this.name = name;
    }
}
