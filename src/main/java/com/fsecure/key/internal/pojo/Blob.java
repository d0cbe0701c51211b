package com.fsecure.key.internal.pojo;

import java.util.HashMap;
import java.util.Map;

/**
 * The vault as stored and synced: the key salt, the encrypted info block and each entry encrypted
 * under its id.
 */
public final class Blob {
    private String salt;
    private String info;
    private Map<String, String> data = new HashMap<>();
    private Object idp;
    private String createdDate;

    public String getSalt() { return salt; }
    public void setSalt(String salt) { this.salt = salt; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public Map<String, String> getData() { return data; }
    public void setData(Map<String, String> data) { this.data = data; }
    public Object getIdp() { return idp; }
    public void setIdp(Object idp) { this.idp = idp; }
    public String getCreatedDate() { return createdDate; }
    public void setCreatedDate(String createdDate) { this.createdDate = createdDate; }
}
