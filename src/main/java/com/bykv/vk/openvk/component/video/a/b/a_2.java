/*
 * Abstract base for video-source tasks. Each instance gets an id from a shared counter, keeps a
 * three-state lifecycle in an atomic integer, and remembers the last progress percent it reported.
 * Subclasses call e() as an abort checkpoint. They build and send network requests with a(l_2.a_2,
 * int, int, String), which assembles filtered headers, a byte range and resolver outputs. They
 * pass download progress to a(int, int), which hands only increasing percentages to callback e
 * through a scheduling helper.
 */
package com.bykv.vk.openvk.component.video.a.b;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

abstract class a_2 implements k_2 {
   /**
    * The counter is shared across all instances, and each constructor takes the next value, so the
    * first instance's l is 1.
    */
   private static final AtomicLong m = new AtomicLong();
   protected final AtomicInteger c_3;
   protected final AtomicLong d;
   protected volatile boolean k;
   public final long l;
   protected volatile com.bykv.vk.openvk.component.video.a.b.a.a_2 a;
   protected final com.bykv.vk.openvk.component.video.a.b.b.c b;
   protected volatile List<i_2.b_2> f;
   protected volatile l_2 j;
   protected volatile i_2 i;
   protected volatile String g_3;
   protected volatile String h;
   protected com.bykv.vk.openvk.component.video.a.b.d.a_2 e;
   /**
    * Lifecycle: 0 initially, 1 after a(), 2 after c(). Both changes use compareAndSet from 0, so
    * whichever call comes first wins and the state never changes again.
    */
   private final AtomicInteger n;
   /**
    * Highest percent already dispatched. It starts at -1 so that a first report of 0 still passes
    * the check in a(int, int).
    */
   private int o;

   public a_2(com.bykv.vk.openvk.component.video.a.b.a.a_2 source, com.bykv.vk.openvk.component.video.a.b.b.c config) {
      this.c_3 = new AtomicInteger();
      this.d = new AtomicLong();
      this.k = false;
      this.l = m.incrementAndGet();
      this.n = new AtomicInteger(0);
      this.o = -1;
      this.a = source;
      this.b = config;
   }

   /**
    * Throws only once a() has moved the state to 1; in state 2 it returns normally.
    */
   protected void e() throws com.bykv.vk.openvk.component.video.a.b.c.a_2 {
      if (this.b()) {
         throw new com.bykv.vk.openvk.component.video.a.b.c.a_2();
      }
   }

   protected int f() {
      // Returns i's nested value when i is set. Otherwise it returns 1 if the source a is a b_2
      // and 0 if not.
      return this.i != null ? this.i.c_3.a : (this.a instanceof com.bykv.vk.openvk.component.video.a.b.a.b_2 ? 1 : 0);
   }

   protected void a(Boolean value, String message, Throwable throwable) {
   }

   public boolean b() {
      int current = this.n.get();
      return current == 1;
   }

   public boolean d() {
      int current = this.n.get();
      return current == 2;
   }

   protected boolean g() {
      return this.f() == 1;
   }

   public void a() {
      this.n.compareAndSet(0, 1);
   }

   protected void c() {
      this.n.compareAndSet(0, 2);
   }

   protected com.bykv.vk.openvk.component.video.a.b.e.a_2 a(l_2.a_2 source, int start, int end, String method) throws IOException {
      com.bykv.vk.openvk.component.video.a.b.e.b_2 client = com.bykv.vk.openvk.component.video.a.b.e.c.a().b();
      com.bykv.vk.openvk.component.video.a.b.e.e request = new com.bykv.vk.openvk.component.video.a.b.e.e();
      Map<String, String> headers = new HashMap<>();
      request.b = source.a;
      request.a = 0;
      if ("HEAD".equalsIgnoreCase(method)) {
         // A "HEAD" method, in any case, sets request.a to 4; every other method leaves it at 0.
         request.a = 4;
      }

      // Copy caller headers except the ones managed by this request
      List<i_2.b_2> extraHeaders = this.f;
      if (extraHeaders != null && !extraHeaders.isEmpty()) {
         for (i_2.b_2 header : extraHeaders) {
            // Matching is case-insensitive, so "range" or "HOST" is dropped as well. Range is then
            // set only from start and end below.
            if (!"Range".equalsIgnoreCase(header.a) && !"Connection".equalsIgnoreCase(header.a) && !"Proxy-Connection".equalsIgnoreCase(header.a) && !"Host".equalsIgnoreCase(header.a)) {
               headers.put(header.a, header.b);
            }
         }
      }

      String range = com.bykv.vk.openvk.component.video.a.c.a_2.a(start, end);
      // The Range header is added only when the helper returns a value for this start/end pair.
      if (range != null) {
         headers.put("Range", range);
      }

      if (e_2.f) {
         headers.put("Cache-Control", "no-cache");
      }

      // When i is null, both resolvers come from d_2.c(); otherwise both come from f_2.a(). Either
      // may be null, and each one present fills its own request field from source.b.
      boolean noRequest = this.i == null;
      d_2 defaultSelector = d_2.c();
      f_2 requestSelector = f_2.a();
      c_2 firstResolver;
      if (noRequest) {
         firstResolver = defaultSelector.a();
      } else {
         firstResolver = requestSelector.b();
      }

      c_2 secondResolver;
      if (noRequest) {
         secondResolver = defaultSelector.b();
      } else {
         secondResolver = requestSelector.c();
      }

      if (firstResolver != null || secondResolver != null) {
         if (firstResolver != null) {
            request.c = firstResolver.a(source.b);
         }

         if (secondResolver != null) {
            request.d = secondResolver.a(source.b);
         }
      }

      request.e = headers;
      // k is a one-shot flag. If it is set, it is cleared and null is returned without sending, so
      // callers must handle a null result.
      if (this.k) {
         this.k = false;
         return null;
      } else {
         return client.a(request);
      }
   }

   protected void a(int total, int loaded) {
      // A non-positive total (which would make the division meaningless) and a negative loaded
      // count are ignored.
      if (total > 0 && loaded >= 0) {
         int mode = e_2.g;
         int sourceType = this.f();
         // Since && binds tighter than ||, this reads as mode 1, or mode 2 with a source type of
         // 1.
         if (mode == 1 || mode == 2 && sourceType == 1) {
            // For example, loaded 512 of total 2048 gives 25. A loaded count above the total would
            // give more than 100, which is capped next.
            int percent = (int)((float)loaded / (float)total * 100.0F);
            if (percent > 100) {
               percent = 100;
            }

            synchronized(this) {
               // Under the lock, any percent not above the last one is dropped, so the callback
               // sees strictly increasing values. After 25, a second 25 or a 20 is skipped.
               if (percent <= this.o) {
                  return;
               }

               this.o = percent;
            }

            final int reported = percent;
            com.bykv.vk.openvk.component.video.a.c.a_2.a(new Runnable() {
               @Override
               public void run() {
                  a_2 outer = a_2.this;
                  // e is read when the runnable runs, not when it is queued, and may be null by
                  // then.
                  com.bykv.vk.openvk.component.video.a.b.d.a_2 callback = outer.e;
                  if (callback != null) {
                     // The runnable delivers the value computed above, captured when it was queued.
                     callback.a(outer.j, reported);
                  }

               }
            });
         }

      }
   }

}
