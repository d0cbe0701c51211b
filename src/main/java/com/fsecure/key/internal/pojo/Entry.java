/*
 * Plain holder for one record's fields. toJson turns it into the JSON text stored per entry.
 * Because equals and hashCode look at id alone, a HashSet or HashMap treats an edited copy as the
 * entry it replaces. getRev supplies "0" when no revision is set, so the rev key is never null.
 */
package com.fsecure.key.internal.pojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One vault entry: a login (or a card, type 2). Two entries are equal when their ids are. The
 * encrypted form is kept until the entry changes.
 */
public final class Entry {
    private String id;
    /**
     * Cached ciphertext of this entry. None of the setters here touch it, so after a field changes
     * it still holds the old ciphertext until setEncrypted is called.
     */
    private String encrypted;
    private String service;
    private String url;
    private String appId;
    private String iOSId;
    private String username;
    private String password;
    private String notes;
    private String color;
    private String style;
    private String rev;
    private String creditNumber;
    private String creditCvv;
    private String creditExpiry;
    /**
     * Written under the JSON key type. put is used, so it appears even when 0.
     */
    private int cardType;
    /**
     * A long rather than a flag, written with put and therefore always present, 0 included.
     */
    private long favorite;
    /**
     * Only a non-empty value means deleted. Null and an empty string both count as not deleted.
     */
    private String del;
    private ArrayList<HashMap<String, String>> passwordList;
    private String createdDate;
    private String modifiedDate;
    private String passwordModifiedDate;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getEncrypted() { return encrypted; }
    public void setEncrypted(String encrypted) { this.encrypted = encrypted; }
    public String getService() { return service; }
    public void setService(String service) { this.service = service; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getiOSId() { return iOSId; }
    public void setiOSId(String iOSId) { this.iOSId = iOSId; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getStyle() { return style; }
    public void setStyle(String style) { this.style = style; }
    /**
     * Null becomes "0". For example, a new entry with no rev is written as "rev":"0" rather than
     * leaving the key out.
     */
    public String getRev() { return rev == null ? "0" : rev; }
    public void setRev(String rev) { this.rev = rev; }
    public String getCreditNumber() { return creditNumber; }
    public void setCreditNumber(String creditNumber) { this.creditNumber = creditNumber; }
    public String getCreditCvv() { return creditCvv; }
    public void setCreditCvv(String creditCvv) { this.creditCvv = creditCvv; }
    public String getCreditExpiry() { return creditExpiry; }
    public void setCreditExpiry(String creditExpiry) { this.creditExpiry = creditExpiry; }
    public int getCardType() { return cardType; }
    public void setCardType(int cardType) { this.cardType = cardType; }
    public long getFavorite() { return favorite; }
    public void setFavorite(long favorite) { this.favorite = favorite; }
    public String getDel() { return del; }
    public void setDel(String del) { this.del = del; }
    public ArrayList<HashMap<String, String>> getPasswordList() { return passwordList; }
    public void setPasswordList(ArrayList<HashMap<String, String>> passwordList) { this.passwordList = passwordList; }
    public String getCreatedDate() { return createdDate; }
    public void setCreatedDate(String createdDate) { this.createdDate = createdDate; }
    public String getModifiedDate() { return modifiedDate; }
    public void setModifiedDate(String modifiedDate) { this.modifiedDate = modifiedDate; }
    public String getPasswordModifiedDate() { return passwordModifiedDate; }
    public void setPasswordModifiedDate(String passwordModifiedDate) { this.passwordModifiedDate = passwordModifiedDate; }

    /**
     * The list is created on the first add. The given map is stored, not copied, so later changes
     * to it show up in the list and in toJson.
     */
    public void addPasswordToList(HashMap<String, String> item) {
        if (passwordList == null) {
            passwordList = new ArrayList<>();
        }
        passwordList.add(item);
    }

    /** A deleted entry stays in the vault with its deletion time in del. */
    public boolean isDeleted() {
        return del != null && !del.isEmpty();
    }

    /** The entry as the JSON that is encrypted into the blob (the keys VaultManager.parseEntry reads). */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips a null value, so any field never set is absent from the JSON rather
            // than written as null. rev, type and favorite use put and are always present.
            json.putOpt("service", service).putOpt("url", url).putOpt("autofillAndroid", appId)
                    .putOpt("autofilliOS", iOSId).putOpt("username", username).putOpt("password", password)
                    .putOpt("notes", notes).putOpt("color", color).putOpt("style", style).put("rev", getRev())
                    .putOpt("creditNumber", creditNumber).putOpt("creditCvv", creditCvv)
                    .putOpt("creditExpiry", creditExpiry).put("type", cardType).put("favorite", favorite)
                    .putOpt("del", del).putOpt("createdDate", createdDate).putOpt("modifiedDate", modifiedDate)
                    .putOpt("passwordModifiedDate", passwordModifiedDate);
            // A null list leaves passwordList out entirely, while an empty list writes an empty
            // array.
            if (passwordList != null) {
                JSONArray list = new JSONArray();
                for (Map<String, String> item : passwordList) {
                    // Each history map becomes one JSON object, in list order.
                    list.put(new JSONObject(item));
                }
                json.put("passwordList", list);
            }
        } catch (JSONException e) {
            // Only non-finite numbers are refused, and the entry holds none
        }
        return json.toString();
    }

    @Override
    public boolean equals(Object o) {
        // An entry with a null id is unequal to every entry, itself included, so a set or map
        // cannot find it by lookup.
        return o instanceof Entry && id != null && id.equals(((Entry) o).id);
    }

    @Override
    public int hashCode() {
        // Equal ids give equal hashes, which keeps this consistent with equals. A null id hashes
        // to 0.
        return id == null ? 0 : id.hashCode();
    }
}
