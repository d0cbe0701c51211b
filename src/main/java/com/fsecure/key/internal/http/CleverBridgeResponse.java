package com.fsecure.key.internal.http;

/** Reply of the CleverBridge user info service. */
public final class CleverBridgeResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
