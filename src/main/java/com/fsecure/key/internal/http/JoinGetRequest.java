package com.fsecure.key.internal.http;

/** Presents a token (join token, operator token or voucher code) on behalf of this device. */
public final class JoinGetRequest {
    private String token;
    private String user;
    private String dev;
    private String constraint_id;

    public void setToken(String token) { this.token = token; }
    public void setUser(String user) { this.user = user; }
    public void setDev(String dev) { this.dev = dev; }
    public void setConstraint_id(String constraintId) { this.constraint_id = constraintId; }
}
