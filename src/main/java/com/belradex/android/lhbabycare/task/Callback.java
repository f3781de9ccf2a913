/*
 * Single-method hook through which the activities receive the result of a doAsync call.
 */
package com.belradex.android.lhbabycare.task;

public interface Callback<T> {
    void onCallback(T pCallbackValue);
}
