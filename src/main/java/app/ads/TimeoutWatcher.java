/*
 * Watchdog thread that starts itself: run waits on the latch. If the latch is not counted down
 * once before timeoutMillis, or the wait is interrupted, finish is called on the owner and
 * timedOut is set. That happens only if the weakly held owner has not been garbage-collected.
 * Counting down the latch in time lets run end without touching the owner.
 */
package app.ads;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Finishes the owner if the latch is not counted down within the timeout.
 */
final class TimeoutWatcher extends Thread {
    private final WeakReference owner;
    final CountDownLatch latch;
    boolean timedOut;
    private final long timeoutMillis;

    public TimeoutWatcher(final AdClient owner, long timeoutMillis) {
        super();
        this.owner = new WeakReference(owner);
        this.timeoutMillis = timeoutMillis;
        this.latch = new CountDownLatch(1);
        this.timedOut = false;
        // start comes last so run sees every field already assigned.
        start();
    }

    @Override
    public final void run() {
    	
    	final boolean timeout;
        try {
            timeout = !latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        	onTimeout();
            return;
        }
        
    	if (timeout) {
    		onTimeout();
    	}
    }

    private final void onTimeout() {
    	final AdClient o = (AdClient) this.owner.get();
        if (o != null) {
            // owner still exists and waited too long
        	o.finish();
        	timedOut = true;
        }
    }
    
}
