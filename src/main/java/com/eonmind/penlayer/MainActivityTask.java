/*
 * Runnable that calls back into MainActivity by kind; only kind 10, which refreshes the status
 * line, does anything, and other kinds run as no-ops.
 */
package com.eonmind.penlayer;

/**
 * A posted action picked by kind. Kind 10 refreshes MainActivity's status.
 */
public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity target;

    public MainActivityTask(int kind, MainActivity target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind == 10) {
            this.target.refreshStatus();
        }
    }
}
