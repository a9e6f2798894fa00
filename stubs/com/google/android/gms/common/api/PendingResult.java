// Stand-in for Google Play services' PendingResult: a result to wait for or to be called back with.
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {
    R await();

    void setResultCallback(ResultCallback<? super R> callback);
}
