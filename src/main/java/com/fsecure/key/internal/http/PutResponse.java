package com.fsecure.key.internal.http;

/** Reply to a put: the revision the record now has. */
public final class PutResponse {
    private String status;
    private int revision;

    public boolean failed() { return !"ok".equalsIgnoreCase(status); }
    public int getRevision() { return revision; }
}
