/*
 * Keeps an active-view state object current from incoming events and, while started by b until a,
 * serializes it through r and posts it on the executor as an AFMA_updateActiveView call on i. The
 * event's j flag sets the active field unless d(true) has forced it to false, and every event
 * stamps the time from the TimeSource.
 */
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import adlog.AdLog;
import clock.TimeSource;

public final class l11 implements wq {
    private final w01 r;
    private final TimeSource s;
    private final Executor q;
    private sq0 i;
    private boolean t = false;
    private boolean u = false;
    private final z01 v = new z01();

    public l11(Executor q, w01 r, TimeSource s) {
        this.q = q;
        this.r = r;
        this.s = s;
    }

    private final void h() {
        try {
            // The JSON is built on the calling thread; only the A0 call runs on the executor, and
            // nothing is sent while i is null.
            JSONObject json = this.r.a(this.v);
            if (this.i != null) {
                this.q.execute(() -> this.i.A0("AFMA_updateActiveView", json));
            }
        } catch (JSONException e) {
            AdLog.logError("Failed to call video active view js", e);
        }
    }

    @Override
    public final void O(vq event) {
        boolean active = this.u ? false : event.j;
        z01 state = this.v;
        state.a = active;
        state.d = this.s.now();
        this.v.f = event;
        if (this.t) {
            h();
        }
    }

    public final void a() {
        this.t = false;
    }

    public final void b() {
        this.t = true;
        h();
    }

    public final void d(boolean u) {
        this.u = u;
    }

    public final void e(sq0 i) {
        this.i = i;
    }
}
