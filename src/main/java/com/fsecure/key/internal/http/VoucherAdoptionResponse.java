package com.fsecure.key.internal.http;

/** Reply to adopting a voucher: its duration in months and the server time in epoch seconds. */
public final class VoucherAdoptionResponse {
    private String status;
    private int duration;
    private long time;

    public boolean failed() { return !"ok".equalsIgnoreCase(status); }
    public int getDuration() { return duration; }
    public long getTime() { return time; }
}
