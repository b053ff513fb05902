/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks): makes completed tasks.
 */
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(final TResult result) {
        return new Task<TResult>() {
            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public TResult getResult() {
                return result;
            }

            @Override
            public Exception getException() {
                return null;
            }
        };
    }

    public static <TResult> Task<TResult> forException(final Exception e) {
        return new Task<TResult>() {
            @Override
            public boolean isSuccessful() {
                return false;
            }

            @Override
            public TResult getResult() {
                // The SDK throws RuntimeExecutionException here; this stub throws
                // IllegalStateException, both wrapping the failure.
                throw new IllegalStateException("task failed", e);
            }

            @Override
            public Exception getException() {
                return e;
            }
        };
    }
}
