// Stand-in for Google Play services' Status: the code of a finished API call (0 = success).
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) { this.statusCode = statusCode; }

    public int getStatusCode() { return statusCode; }

    public boolean isSuccess() { return statusCode <= 0; }
}
