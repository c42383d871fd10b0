/*
 * Callback contract that turns a response data string into T and reports success or failure.
 */
package com.torsarel.android.ecar.common.update.request;

public interface ApiCallback<T> {

    T transform(String result);

    void onFailed(String message);

    void onSucceed(T data);

}
