package com.bumptech.glide;

/** Glide 3 keeps one instance per process; tests that load through it reset it afterwards. */
public class GlideTestReset {
    public static void reset() {
        Glide.tearDown();
    }
}
