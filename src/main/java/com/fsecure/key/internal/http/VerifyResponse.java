package com.fsecure.key.internal.http;

import com.google.gson.Gson;

/**
 * Reply of the ticket verifiers. toString gives the reply as JSON, which PurchaseStore reads for
 * the "error" object's "code".
 */
public final class VerifyResponse {
    private String result;
    private Error error;

    public static final class Error {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public String getResult() {
        return result;
    }

    public Error getError() {
        return error;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
