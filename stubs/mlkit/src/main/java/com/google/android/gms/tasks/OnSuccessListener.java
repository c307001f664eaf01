// Stand-in for Play services Tasks (not served here): the success listener of a Task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
