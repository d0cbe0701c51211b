/*
 * Gson writes the snake_case field names as JSON keys. The camelCase setters map onto them, and
 * fields left unset are omitted.
 */
package com.fsecure.key.internal.http;

/** Licence check of an operator licence and domain. */
public final class VerifyLicenseRequest {
    private String license_reference;
    private String ver;
    private String domain_reference;

    public void setLicenseReference(String licenseReference) { this.license_reference = licenseReference; }
    public void setVer(String ver) { this.ver = ver; }
    public void setDomainReference(String domainReference) { this.domain_reference = domainReference; }
}
