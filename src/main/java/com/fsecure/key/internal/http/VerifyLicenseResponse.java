package com.fsecure.key.internal.http;

/** Licence check reply: result "ok" with the subscription's status and end, or a reason. */
public final class VerifyLicenseResponse {
    private String result = "";
    private String sub_status = "";
    private String sub_date = "";
    private String reason = "";

    public String getResult() { return result; }
    public String getSubStatus() { return sub_status; }
    public String getSubDate() { return sub_date; }
    public String getReason() { return reason; }
}
