package com.anymediacloud.iptv.standard;

/**
 * Stand-in for the ForceTV P2P streaming engine, a native library that is not served. It runs no
 * engine: it only keeps what it was started with.
 */
public class ForceTV {
    public int started = -1;

    public void start(int value) {
        started = value;
    }
}
