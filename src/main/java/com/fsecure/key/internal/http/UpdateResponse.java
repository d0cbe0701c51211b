package com.fsecure.key.internal.http;

/**
 * Reply to an update: "ok" with the new revision, "norecord" when the user has no record yet,
 * "conflict" when the server holds a newer revision than oldrev, anything else a failure.
 */
public final class UpdateResponse {
    private String status;
    private int revision;

    public boolean failed() {
        return !"ok".equalsIgnoreCase(status) && !notOnServer() && !serverHasChanges();
    }
    public boolean notOnServer() { return "norecord".equalsIgnoreCase(status); }
    public boolean serverHasChanges() { return "conflict".equalsIgnoreCase(status); }
    public int getRevision() { return revision; }
}
