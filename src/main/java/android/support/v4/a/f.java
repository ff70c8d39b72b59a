package android.support.v4.a;

public final class f {
    public int a;
    public g b;
    public boolean c = false;
    public boolean d = false;
    public boolean e = false;
    public boolean f = false;

    /**
     * Unregistering only succeeds for the listener currently held; with none registered it throws
     * IllegalStateException, and with a different one IllegalArgumentException.
     */
    public final void a(g listener) {
        if (this.b == null) {
            throw new IllegalStateException("No listener register");
        } else if (this.b != listener) {
            throw new IllegalArgumentException("Attempting to unregister the wrong listener");
        } else {
            this.b = null;
        }
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder(64);
        android.support.v4.c.a_2.a(this, stringBuilder);
        stringBuilder.append(" id=").append(this.a);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
