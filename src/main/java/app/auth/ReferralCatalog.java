package app.auth;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The referrals (partner channels) the app knows. "frontier_sa" is the default one that the
 * start-up task stores when none, or an unknown one, is stored.
 */
public final class ReferralCatalog {
    private static final ReferralCatalog INSTANCE = new ReferralCatalog();
    private final Map<String, ReferralInfo> referrals = new LinkedHashMap<>();

    private ReferralCatalog() {
        referrals.put("frontier_sa", new ReferralInfo("frontier_sa"));
    }

    public static ReferralCatalog getInstance() {
        return INSTANCE;
    }

    /** The referral of that name, or null when the catalog does not know it. */
    public ReferralInfo findReferral(String name) {
        return referrals.get(name);
    }
}
