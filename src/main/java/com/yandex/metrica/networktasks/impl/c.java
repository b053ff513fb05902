/*
 * Thread subclass that exposes a volatile flag, initially true, through a synchronized getter.
 */
package com.yandex.metrica.networktasks.impl;

public class c extends Thread {
    private volatile boolean PBjdQ = true;

    public synchronized boolean Ebpuy() {
        return PBjdQ;
    }
}
