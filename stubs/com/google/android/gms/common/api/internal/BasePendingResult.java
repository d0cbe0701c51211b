// Stand-in for the Play services BasePendingResult: a result that arrives once, or is forced to fail.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Status;

public abstract class BasePendingResult<R> {
    private R result;
    private boolean ready;

    protected abstract R createFailedResult(Status status);

    public final synchronized void setResult(R result) {
        if (!ready) {
            this.result = result;
            this.ready = true;
        }
    }

    public final synchronized R getResult() {
        return result;
    }

    /** Fails the result with the status unless it is already ready. */
    public final synchronized void ॱ(Status status) {
        if (!ready) {
            setResult(createFailedResult(status));
        }
    }
}
