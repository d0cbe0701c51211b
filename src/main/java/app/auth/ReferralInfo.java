package app.auth;

/**
 * One referral of the ReferralCatalog.
 */
public final class ReferralInfo {
    public final String name;

    ReferralInfo(String name) {
        this.name = name;
    }

    /** The stored referral ("referral_stored"), or null when the catalog does not know it. */
    public static ReferralInfo load() {
        return ReferralCatalog.getInstance().findReferral(PreferenceStore.get("referral_stored"));
    }
}
