package com.fsecure.key.internal.http;

/** Reply to a join: the user whose vault the token gives access to. */
public final class JoinGetResponse {
    private String status;
    private String user;

    public boolean failed() { return !"ok".equalsIgnoreCase(status); }
    public String getUser() { return user; }
}
