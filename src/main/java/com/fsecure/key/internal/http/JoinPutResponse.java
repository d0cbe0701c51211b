package com.fsecure.key.internal.http;

/** Reply to a join token request: the token another device presents to join this user. */
public final class JoinPutResponse {
    private String status;
    private String token;

    public boolean failed() { return !"ok".equalsIgnoreCase(status); }
    public String getToken() { return token; }
}
