package app.auth;

/** Kept by the voucher dialogs and the other parts that create one; it holds the part it serves. */
final class VoucherPresenter {
    private final Object host;

    VoucherPresenter(Object host) {
        this.host = host;
    }
}
