package com.fsecure.key.internal.http;

/** Sync download reply: the server's revision and, when it differs from "have", the blob JSON. */
public final class GetResponse {
    private String status;
    private int revision;
    private String data;

    public boolean failed() { return !"ok".equalsIgnoreCase(status); }
    public int getRevision() { return revision; }
    public String getData() { return data; }
}
