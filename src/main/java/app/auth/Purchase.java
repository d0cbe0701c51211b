package app.auth;

import java.util.Currency;

/** An item that the user set out to buy, as the purchase analytics report it. */
final class Purchase {
    final String sku;
    final String currencyCode;
    final long priceMicros;
    final String title;
    final boolean restored;

    /** Thrown when a purchase is made of data that the store did not give, such as no currency. */
    static final class PurchaseStateException extends RuntimeException {
        PurchaseStateException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    Purchase(String sku, String currencyCode, Long priceMicros, String title, Boolean restored) {
        try {
            Currency.getInstance(currencyCode);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new PurchaseStateException("No currency for " + sku + ": " + currencyCode, e);
        }
        this.sku = sku;
        this.currencyCode = currencyCode;
        this.priceMicros = priceMicros;
        this.title = title;
        this.restored = restored;
    }
}
