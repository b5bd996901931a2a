package C0;

import com.eonmind.penlayer.MainActivity;

/**
 * A posted action picked by kind. Kind 10 refreshes MainActivity's status.
 */
public final class g implements Runnable {
    public final int kind;
    public final Object target;

    public g(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind == 10) {
            ((MainActivity) this.target).refreshStatus();
        }
    }
}
