package app.auth;

import com.fsecure.key.internal.pojo.VoucherDescriptor;

/**
 * Reads a voucher id for the licence banner. As in the licence status report, only an id with
 * at least one "-" has a prefix: its first segment. Every voucher shows the voucher logo
 * (R.drawable.logo_partner) on the default banner colour.
 */
final class VoucherParser {
    VoucherDescriptor parse(String voucherId) {
        String[] tokens = voucherId.split("-");
        String prefix = tokens.length >= 2 ? tokens[0] : "";
        return new VoucherDescriptor(prefix, R.drawable.logo_partner, "");
    }
}
