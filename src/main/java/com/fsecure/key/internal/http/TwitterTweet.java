package com.fsecure.key.internal.http;

import com.google.gson.JsonObject;

/** One tweet of a user timeline; its entities hold the hashtags the alerts feed filters on. */
public final class TwitterTweet {
    private String id_str;
    private String created_at;
    private String text;
    private JsonObject entities;

    public String getId() {
        return id_str;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public String getText() {
        return text;
    }

    public JsonObject getEntities() {
        return entities;
    }
}
