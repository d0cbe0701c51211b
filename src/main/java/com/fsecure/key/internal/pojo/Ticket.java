package com.fsecure.key.internal.pojo;

import app.auth.BillingResult;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A licence ticket held in the vault: a Play Store purchase, a voucher ("key.voucher") or an
 * operator licence ("key.license", subscription length "-1"). Times are epoch seconds.
 */
public final class Ticket {
    private String product = "";
    private String feature = "sync";
    private String iapsAppId = "";
    private String voucherId = "";
    private String time = "0";
    private int days;
    private String subscriptionLength = "0";
    private String receipt = "";
    private String signature = "";
    private String licenseReference = "";
    private String domainReference = "";
    private String subscriptionStatus = "";
    private String subscriptionEnd = "";
    private String verificationStatus = "not-verified";
    private String verificationTime = "0";

    public Ticket() {
    }

    /** A Play Store purchase; its product id names the months it buys ("..._12_month..."). */
    public Ticket(BillingResult.PurchaseInfo purchase) {
        product = purchase.sku;
        iapsAppId = purchase.packageName;
        receipt = purchase.originalJson;
        signature = purchase.signature;
        time = String.valueOf(purchase.purchaseTime / 1000);
        Matcher months = Pattern.compile("(\\d+)_month").matcher(product);
        days = 31 * (months.find() ? Integer.parseInt(months.group(1)) : 1);
        subscriptionLength = String.valueOf(days);
    }

    /** An adopted voucher, valid for days from now. */
    public Ticket(String voucherId, int days, long now) {
        product = "key.voucher";
        this.voucherId = voucherId;
        this.days = days;
        time = String.valueOf(now);
        subscriptionLength = String.valueOf(days);
    }

    /** An adopted operator token; its receipt carries the licence and domain references. */
    public Ticket(String voucherId, String licenseReference, String domainReference, String subscriptionStatus, String subscriptionEnd) {
        product = "key.license";
        this.voucherId = voucherId;
        this.licenseReference = licenseReference;
        this.domainReference = domainReference;
        this.subscriptionStatus = subscriptionStatus;
        this.subscriptionEnd = subscriptionEnd == null ? "" : subscriptionEnd;
        time = String.valueOf(System.currentTimeMillis() / 1000);
        subscriptionLength = "-1";
        String json = "{\"license_reference\":\"" + licenseReference + "\",\"domain_reference\":\"" + domainReference + "\"}";
        receipt = android.util.Base64.encodeToString(json.getBytes(), android.util.Base64.NO_WRAP | android.util.Base64.URL_SAFE);
    }

    public String getProduct() { return product; }
    public String getFeature() { return feature; }
    public String getIapsAppId() { return iapsAppId; }
    public String getVoucherId() { return voucherId; }
    public String getTime() { return time; }
    public String getSubscriptionLength() { return subscriptionLength; }
    public String getReceipt() { return receipt; }
    public String getSignature() { return signature; }
    public String getVerificationStatus() { return verificationStatus; }
    public void setVerificationStatus(String status) { verificationStatus = status; }
    public String getVerificationTime() { return verificationTime; }
    public void setVerificationTime(String time) { verificationTime = time; }

    public long getTimeInLong() {
        return parse(time);
    }

    public boolean isVoucher() {
        return product.equalsIgnoreCase("key.voucher");
    }

    public boolean isFromPlayStore() {
        return !isVoucher() && !product.equalsIgnoreCase("key.license");
    }

    /** Only a verifier's refusal makes a ticket invalid. */
    public boolean isValid() {
        return !"invalid".equalsIgnoreCase(verificationStatus);
    }

    /** The end of the ticket: a subscription's stored end, else its start plus its days. */
    public Calendar getEndDate() {
        Calendar end = Calendar.getInstance();
        long subEnd = parse(subscriptionEnd);
        end.setTimeInMillis(subscriptionLength.equals("-1") && subEnd > 0 ? subEnd * 1000 : (getTimeInLong() + days * 86400L) * 1000);
        return end;
    }

    /** Whole days left at now (epoch seconds), counting a started day; never below 0. */
    public int getDaysLeft(long now) {
        long left = getEndDate().getTimeInMillis() / 1000 - now;
        return left <= 0 ? 0 : (int) ((left + 86399) / 86400);
    }

    public int getDaysLeft() {
        return getDaysLeft(System.currentTimeMillis() / 1000);
    }

    /** A licence check reports the subscription's end; a different one replaces the stored one. */
    public void updateSubscriptionIfneed(String subDate) {
        if (subDate != null && !subDate.isEmpty() && !subDate.equals(subscriptionEnd)) {
            subscriptionEnd = subDate;
        }
    }

    /** Newer means verified later, or on the same verification, started later. */
    public boolean isNewerThan(Ticket other) {
        long mine = parse(verificationTime);
        long theirs = parse(other.verificationTime);
        return mine != theirs ? mine > theirs : getTimeInLong() > other.getTimeInLong();
    }

    private static long parse(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Ticket)) {
            return false;
        }
        Ticket t = (Ticket) o;
        return product.equals(t.product) && voucherId.equals(t.voucherId) && time.equals(t.time);
    }

    @Override
    public int hashCode() {
        return (product + voucherId + time).hashCode();
    }
}
