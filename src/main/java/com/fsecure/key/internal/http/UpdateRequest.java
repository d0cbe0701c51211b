package com.fsecure.key.internal.http;

/** Replaces the user's record, only if the server still holds revision oldrev. */
public final class UpdateRequest {
    private String user;
    private String dev;
    private int oldrev;
    private String data;

    public void setUser(String user) { this.user = user; }
    public void setDev(String dev) { this.dev = dev; }
    public void setOldrev(int oldrev) { this.oldrev = oldrev; }
    public void setData(String data) { this.data = data; }
}
