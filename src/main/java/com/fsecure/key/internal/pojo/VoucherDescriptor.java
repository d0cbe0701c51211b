package com.fsecure.key.internal.pojo;

/** How a voucher is shown: its prefix, the logo drawable and a banner colour ("" keeps the default). */
public final class VoucherDescriptor {
    private final String prefix;
    private final int logo;
    private final String color;

    public VoucherDescriptor(String prefix, int logo, String color) {
        this.prefix = prefix;
        this.logo = logo;
        this.color = color;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getLogo() {
        return logo;
    }

    public String getColor() {
        return color;
    }
}
