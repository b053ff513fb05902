/*
 * Holds one shared constant: thirty seconds expressed in milliseconds, 30000.
 */
package com.yandex.metrica.networktasks.impl;

import java.util.concurrent.TimeUnit;

public final class a_2 {
    public static final int Ebpuy = (int) TimeUnit.SECONDS.toMillis(30);
}
