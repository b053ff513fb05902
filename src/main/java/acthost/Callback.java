package acthost;

/**
 * A deferred piece of work handed from the host activity to a page, usually the activity's own
 * super call. The host (BaseAgentAct) writes invoke(); the pages (BaseCallbackActivity) run it
 * through call(), which is the same thing.
 */
public interface Callback<T> {

    T invoke();

    default T call() {
        return invoke();
    }
}
