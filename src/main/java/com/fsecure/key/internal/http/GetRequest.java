/*
 * Body of the sync download call, serialized by the Gson converter that HttpClient sets up. The
 * field names are the JSON keys, so renaming one changes what is sent. The object is written only
 * through its setters.
 */
package com.fsecure.key.internal.http;

/** Sync download request: who asks, and the revision it already has. */
public final class GetRequest {
    private String user;
    private String dev;
    private String plat;
    private String have;
    private String ver;
    private String operator;

    public void setUser(String user) { this.user = user; }
    public void setDev(String dev) { this.dev = dev; }
    public void setPlat(String plat) { this.plat = plat; }
    public void setHave(String have) { this.have = have; }
    public void setVer(String ver) { this.ver = ver; }
    public void setOperator(String operator) { this.operator = operator; }
}
