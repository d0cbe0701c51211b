package com.fsecure.key.internal.pojo;

/** The backend user id and this device's id, kept encrypted under "localdata". */
public final class Identifiers {
    private String userUuid;
    private String deviceId;

    public String getUserUuid() { return userUuid; }
    public void setUserUuid(String userUuid) { this.userUuid = userUuid; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
}
