package com.fsecure.key.internal.http;

/** The user info that a voucher input dialog sends to the CleverBridge service. */
public final class CleverBridgeRequest {
    private String email;
    private String name;
    private int optin;

    public CleverBridgeRequest(String email, String name, int optin) {
        this.email = email;
        this.name = name;
        this.optin = optin;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public int getOptin() {
        return optin;
    }
}
