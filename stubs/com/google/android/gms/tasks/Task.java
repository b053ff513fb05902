/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks): the result of an
 * operation that completes later. This stand-in only knows completed tasks (made by Tasks), so a
 * listener added to one is called at once, on the caller's thread.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result of a successful task; throws for a failed one, as the SDK does. */
    public abstract TResult getResult();

    /** The failure of a failed task, null for a successful one. */
    public abstract Exception getException();

    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
