/*
 * Tracks pending results and result callbacks in weak, synchronized maps, each entry carrying a
 * Boolean flag; an entry disappears once its key is garbage-collected. cancelAll passes the
 * canceled status to every tracked result's forceFailureUnlessReady and every callback's onResult.
 * releaseMarked does the same with the released status, but only for entries flagged true.
 * hasPendingResults reports whether either map still holds entries.
 */
package app.auth;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class PendingResultsTracker {
    private final Map<BasePendingResult<?>, Boolean> pendingResults = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<ResultCallback<?>, Boolean> pendingCallbacks = Collections.synchronizedMap(new WeakHashMap<>());

    final boolean hasPendingResults() {
        return !this.pendingResults.isEmpty() || !this.pendingCallbacks.isEmpty();
    }

    public final void releaseMarked() {
        this.dispatch(false, ReleasedStatus.RELEASED);
    }

    public final void cancelAll() {
        this.dispatch(true, CanceledStatus.STATUS);
    }

    // Works on copies taken under each map's lock; without cancel only entries marked true are notified.
    private final void dispatch(boolean cancel, Status status) {
        Map<BasePendingResult<?>, Boolean> resultsCopy;
        // Each HashMap copy is made while holding that map's lock. The loops below therefore
        // iterate snapshots, and anything they run can change the maps without disturbing the
        // iteration.
        synchronized (this.pendingResults) {
            resultsCopy = new HashMap<>(this.pendingResults);
        }
        Map<ResultCallback<?>, Boolean> callbacksCopy;
        synchronized (this.pendingCallbacks) {
            callbacksCopy = new HashMap<>(this.pendingCallbacks);
        }
        for (Map.Entry<BasePendingResult<?>, Boolean> entry : resultsCopy.entrySet()) {
            if (!cancel && !entry.getValue()) continue;
            entry.getKey().forceFailureUnlessReady(status);
        }
        for (Map.Entry<ResultCallback<?>, Boolean> entry : callbacksCopy.entrySet()) {
            if (!cancel && !entry.getValue()) continue;
            ((ResultCallback) entry.getKey()).onResult(new StatusResult(status));
        }
    }
}
