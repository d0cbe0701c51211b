/*
 * Gson fills the snake_case fields directly from the reply JSON, so the field names must match its
 * keys. failed is true for every status except ok, compared ignoring case, including a missing
 * status.
 */
package com.fsecure.key.internal.http;

/** Reply to adopting an operator token: the licence it stands for. */
public final class TokenAdoptionResponse {
    private String status;
    private String license_reference;
    private String domain_reference;
    private String subscription_status;
    private String subscription_end;

    public boolean failed() { return !"ok".equalsIgnoreCase(status); }
    public String getLicenseReference() { return license_reference; }
    public String getDomainReference() { return domain_reference; }
    public String getSubscriptionStatus() { return subscription_status; }
    public String getSubscriptionEnd() { return subscription_end; }
}
