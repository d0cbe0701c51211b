package app.auth;

import java.util.HashMap;
import java.util.Map;

/** What the billing service offers: the details of each item, by its sku. */
final class Inventory {
    final Map<String, BillingResult.SkuTag> skuDetails = new HashMap<>();
}
