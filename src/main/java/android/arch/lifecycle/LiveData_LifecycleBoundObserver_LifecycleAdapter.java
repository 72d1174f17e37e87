/*
 * Adapts a lifecycle-bound LiveData observer to GenericLifecycleObserver, passing each state
 * change with its source unchanged to the wrapped observer.
 */
package android.arch.lifecycle;

public class LiveData_LifecycleBoundObserver_LifecycleAdapter implements GenericLifecycleObserver {
    /**
     * Assigned once in the constructor and never replaced.
     */
    final LiveData.LifecycleBoundObserver observer;

    LiveData_LifecycleBoundObserver_LifecycleAdapter(LiveData.LifecycleBoundObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Every lifecycle event is forwarded.
        observer.onStateChanged(source, event);
    }
}
