package com.fsecure.key.internal.http;

/** A Twitter token reply: the bearer token (token call) or the guest token (guest token call). */
public final class TwitterTokenType {
    private String token_type;
    private String access_token;
    private String guest_token;

    public String getTokenType() {
        return token_type;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getGuestToken() {
        return guest_token;
    }
}
