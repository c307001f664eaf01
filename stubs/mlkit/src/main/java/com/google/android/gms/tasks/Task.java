// Stand-in for Play services Tasks (not served here). The stand-in's work runs before the task is
// handed out, so a task is complete when made and each listener is called as it is added.
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;

public final class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Runs the work now; a thrown exception fails the task. */
    public static <T> Task<T> run(Callable<T> work) {
        try {
            return new Task<>(work.call(), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) {
            // Called at once; Play services posts it to the main thread.
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
