/*
 * Wraps a platform CancellationSignal: getSignalObject hands it out untyped for the scan call, and
 * cancel stops that scan.
 */
package app.auth;

import android.os.CancellationSignal;

/**
 * Cancels a running fingerprint scan.
 */
public final class CancelSignal {
    private final CancellationSignal signal = new CancellationSignal();

    public Object getSignalObject() {
        return signal;
    }

    public void cancel() {
        signal.cancel();
    }
}
