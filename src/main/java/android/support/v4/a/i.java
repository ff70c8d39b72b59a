package android.support.v4.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class i extends Handler {
    final h a;

    i(h owner, Looper looper) {
        super(looper);
        this.a = owner;
    }

    /**
     * Message code 1 is handed to the owner on this handler's looper thread; any other code goes
     * to default handling.
     */
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                h.access$000(this.a);
                return;
            default:
                super.handleMessage(message);
                return;
        }
    }
}
