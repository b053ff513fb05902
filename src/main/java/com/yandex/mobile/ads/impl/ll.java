/*
 * Base for a source that owns child sources, each registered under a caller-chosen key of type T
 * and stored with its source-info listener and an event forwarder. a(gh1) stores the transfer
 * listener and a handler, which a(T, eg0) requires when it registers the forwarder with the child
 * for both event interfaces. a(T, eg0) then hands the child the listener, j and c(). Timeline
 * updates from a child reach the subclass through b(id, source, timeline). a(), b() and e() walk
 * every stored child, and e() also empties the map. The forwarder maps each event's period id
 * through the subclass before passing it on.
 */
package com.yandex.mobile.ads.impl;

import android.os.Handler;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.monetization.ads.exo.drm.pcPAt_2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

public abstract class ll<T> extends mf {
    /**
     * Keyed by child id; a(T, eg0) checks the key is new, so each key holds at most one child
     * until e() clears the map.
     */
    private final HashMap<T, b_2<T>> h = new HashMap<>();
    @Nullable
    private gh1 j;
    @Nullable
    private Handler i;

    protected ll() {
    }

    protected abstract void b(T id, eg0 mediaSource, uf1 timeline);

    @Nullable
    protected abstract eg0.b_2 a(T id, eg0.b_2 defaultId);

    @Override
    @CallSuper
    protected void a(@Nullable gh1 mediaTransferListener) {
        // These two fields must be set before any a(T, eg0) call, because that method passes i
        // through Objects.requireNonNull and throws NullPointerException while it is still null.
        j = mediaTransferListener;
        i = zi1.a((Handler.Callback) null);
    }

    @Override
    @CallSuper
    protected final void a() {
        // Calls c on every child with its own source-info listener.
        for (b_2<T> holder : this.h.values()) {
            holder.a.c(holder.b);
        }
    }

    @Override
    @CallSuper
    protected final void b() {
        // Calls b on every child with its own source-info listener.
        for (b_2<T> holder : this.h.values()) {
            holder.a.b(holder.b);
        }
    }

    @Override
    @CallSuper
    protected void e() {
        // For each child, removes the source-info listener and both forwarder registrations, one
        // per event interface. The map is then cleared, so the same keys can be added again.
        for (b_2<T> holder : this.h.values()) {
            holder.a.a(holder.b);
            holder.a.a((fg0) holder.c);
            holder.a.a((pcPAt_2) holder.c);
        }
        this.h.clear();
    }

    protected final void a(T id, eg0 mediaSource) {
        // nb.a receives the check that this id has not been added yet.
        nb.a(!h.containsKey(id));
        // The lambda captures id, so a timeline update is reported with the key of the child that
        // produced it.
        eg0.c sourceInfoListener = (source, timeline) -> a(id, source, timeline);
        a_2 forwarder = new a_2(id);
        this.h.put(id, new b_2<>(mediaSource, sourceInfoListener, forwarder));
        // The casts select the overload for each interface. The same forwarder object is
        // registered once as fg0 and once as pcPAt_2.
        mediaSource.a(Objects.requireNonNull(i), (fg0) forwarder);
        mediaSource.a(Objects.requireNonNull(i), (pcPAt_2) forwarder);
        mediaSource.a(sourceInfoListener, j, c());
        // When d() is false, the new child immediately gets the same c(listener) call that a()
        // makes for every child.
        if (!d()) {
            mediaSource.c(sourceInfoListener);
        }
    }

    /**
     * The cast back to T is unchecked, but id always comes from the lambda in a(T, eg0), which
     * captured a key of type T.
     */
    private void a(Object id, eg0 mediaSource, uf1 timeline) {
        this.b((T) id, mediaSource, timeline);
    }

    /**
     * Per-child record of the source, its source-info listener and its forwarder, which e() needs
     * to undo each registration.
     */
    private static final class b_2<T> {
        public final eg0 a;
        public final eg0.c b;
        public final ll<T>.a_2 c;

        public b_2(eg0 source, eg0.c sourceInfoListener, ll<T>.a_2 forwarder) {
            this.a = source;
            this.b = sourceInfoListener;
            this.c = forwarder;
        }
    }

    /**
     * Receives events from one child and re-dispatches them as this source's own events. Every
     * callback first passes through e(), which drops the event or refreshes the cached dispatchers
     * b and c.
     */
    private final class a_2 implements fg0, pcPAt_2 {
        private final T a;
        private fg0.a_2 b;
        private pcPAt_2.Ebpuy_2 c;

        /**
         * The starting dispatchers are built with a null period id. e() replaces them once an
         * event arrives for a different window or period.
         */
        public a_2(T key) {
            this.b = ll.this.b((eg0.b_2) null);
            this.c = ll.this.a((eg0.b_2) null);
            this.a = key;
        }

        /**
         * The load-event callbacks that follow forward through dispatcher b with the load data
         * from a(uf0). The remaining callbacks forward through dispatcher c.
         */
        @Override
        public final void a(int windowIndex, @Nullable eg0.b_2 mediaPeriodId, uf0 mediaLoadData) {
            if (this.e(windowIndex, mediaPeriodId)) {
                this.b.a(this.a(mediaLoadData));
            }
        }

        @Override
        public final void a(int windowIndex, @Nullable eg0.b_2 mediaPeriodId, jc0 loadEventInfo, uf0 mediaLoadData) {
            if (this.e(windowIndex, mediaPeriodId)) {
                this.b.a(loadEventInfo, this.a(mediaLoadData));
            }
        }

        @Override
        public final void b(int windowIndex, @Nullable eg0.b_2 mediaPeriodId, jc0 loadEventInfo, uf0 mediaLoadData) {
            if (this.e(windowIndex, mediaPeriodId)) {
                this.b.b(loadEventInfo, this.a(mediaLoadData));
            }
        }

        @Override
        public final void c(int windowIndex, @Nullable eg0.b_2 mediaPeriodId, jc0 loadEventInfo, uf0 mediaLoadData) {
            if (this.e(windowIndex, mediaPeriodId)) {
                this.b.c(loadEventInfo, this.a(mediaLoadData));
            }
        }

        @Override
        public final void a(int windowIndex, @Nullable eg0.b_2 mediaPeriodId, jc0 loadEventInfo, uf0 mediaLoadData, IOException error, boolean wasCanceled) {
            if (this.e(windowIndex, mediaPeriodId)) {
                this.b.a(loadEventInfo, this.a(mediaLoadData), error, wasCanceled);
            }
        }

        @Override
        public final void a(int windowIndex, @Nullable eg0.b_2 mediaPeriodId) {
            if (this.e(windowIndex, mediaPeriodId)) {
                this.c.jCXW();
            }
        }

        @Override
        public final void d(int windowIndex, @Nullable eg0.b_2 mediaPeriodId) {
            if (this.e(windowIndex, mediaPeriodId)) {
                this.c.Ws();
            }
        }

        @Override
        public final void b(int windowIndex, @Nullable eg0.b_2 mediaPeriodId) {
            if (this.e(windowIndex, mediaPeriodId)) {
                this.c.nS();
            }
        }

        @Override
        public final void a(int windowIndex, @Nullable eg0.b_2 mediaPeriodId, int state) {
            if (this.e(windowIndex, mediaPeriodId)) {
                this.c.Wq(state);
            }
        }

        @Override
        public final void c(int windowIndex, @Nullable eg0.b_2 mediaPeriodId) {
            if (this.e(windowIndex, mediaPeriodId)) {
                this.c.Owcw();
            }
        }

        @Override
        public final void a(int windowIndex, @Nullable eg0.b_2 mediaPeriodId, final Exception error) {
            if (this.e(windowIndex, mediaPeriodId)) {
                this.c.oaB(error);
            }
        }

        /**
         * Maps the child's period id through the subclass. A null mapping result drops the event,
         * while a null incoming id passes on as null. A dispatcher is rebuilt only when its cached
         * window index differs or zi1.a reports false for its cached id against the mapped id. For
         * example, with b cached for window 0, an event for window 2 replaces b with ll.this.b(2,
         * idInSource).
         */
        private boolean e(int windowIndex, @Nullable eg0.b_2 mediaPeriodId) {
            eg0.b_2 idInSource = null;
            if (mediaPeriodId != null) {
                idInSource = ll.this.a(this.a, mediaPeriodId);
                if (idInSource == null) {
                    return false;
                }
            }
            ll.this.getClass();
            if (this.b.a != windowIndex || !zi1.a(this.b.b, idInSource)) {
                this.b = ll.this.b(windowIndex, idInSource);
            }
            if (this.c.Ebpuy != windowIndex || !zi1.a(this.c.xFL, idInSource)) {
                this.c = ll.this.a(windowIndex, idInSource);
            }
            return true;
        }

        /**
         * The start and end times are read unchanged from f and g, so the comparison finds them
         * equal and the same object is returned. A new uf0 is built only when either time differs.
         */
        private uf0 a(uf0 mediaLoadData) {
            long mediaStartTimeMs = mediaLoadData.f;
            ll.this.getClass();
            long mediaEndTimeMs = mediaLoadData.g;
            ll.this.getClass();
            return mediaStartTimeMs != mediaLoadData.f || mediaEndTimeMs != mediaLoadData.g ? new uf0(mediaLoadData.a, mediaLoadData.b, mediaLoadData.c, mediaLoadData.d, mediaLoadData.e, mediaStartTimeMs, mediaEndTimeMs) : mediaLoadData;
        }
    }
}
