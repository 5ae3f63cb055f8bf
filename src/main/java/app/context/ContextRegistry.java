/*
 * Holds the current Context and fans it out to ContextListener instances: attach stores it and
 * notifies every registered listener, and a listener added while a context is held is notified at
 * once.
 */
package app.context;

import android.content.Context;

import checks.Checks;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextRegistry {
    private final Set listeners = new CopyOnWriteArraySet();
    private volatile Context context;

    /**
     * A listener already in the set is still called again here, but the set keeps only one entry
     * for it.
     */
    public final void addListener(ContextListener listener) {
        Checks.checkParameterNotNull(listener, "listener");
        Context currentContext = this.context;
        if (currentContext != null) {
            listener.onContextAvailable(currentContext);
        }
        this.listeners.add(listener);
    }

    public final void attach(Context context) {
        Checks.checkParameterNotNull(context, "context");
        this.context = context;
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((ContextListener) it.next()).onContextAvailable(context);
        }
    }

    /**
     * Only the context is cleared; listeners stay registered and are notified again on the next
     * attach.
     */
    public final void release() {
        this.context = null;
    }
}
