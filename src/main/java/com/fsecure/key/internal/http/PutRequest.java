package com.fsecure.key.internal.http;

/** Creates the user's record on the server with the given blob JSON. */
public final class PutRequest {
    private String user;
    private String dev;
    private String data;

    public void setUser(String user) { this.user = user; }
    public void setDev(String dev) { this.dev = dev; }
    public void setData(String data) { this.data = data; }
}
