/*
 * Holds the values a client is built with. Builder collects them in any order, and build() passes
 * them to the constructor, which freezes the scopes. The getters return the stored values
 * unchanged.
 */
package app.auth;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What a client is built with: the account, its scopes and who asks.
 */
public final class ClientSettings {
    private final Account account;
    private final Set<Scope> scopes;
    private final String realClientClassName;
    private final String packageName;

    ClientSettings(Account account, Set<Scope> scopes, String realClientClassName, String packageName) {
        this.account = account;
        // A null scope set becomes the empty set. Otherwise the scopes are copied into a new set
        // and wrapped read-only, so later changes to the caller's set, such as the Builder's, do
        // not reach these settings.
        this.scopes = scopes == null ? Collections.<Scope>emptySet() : Collections.unmodifiableSet(new HashSet<>(scopes));
        this.realClientClassName = realClientClassName;
        this.packageName = packageName;
    }

    public final Account getAccount() {
        return account;
    }

    public final Set<Scope> getScopes() {
        return scopes;
    }

    public final String getPackageName() {
        return packageName;
    }

    /**
     * Fields left unset stay null. build() may be called more than once, and each result gets its
     * own copy of the scopes.
     */
    public static final class Builder {
        private Account account;
        private Set<Scope> scopes;
        private String realClientClassName;
        private String packageName;

        public final Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        public final Builder setScopes(Set<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public final Builder setRealClientClassName(String name) {
            this.realClientClassName = name;
            return this;
        }

        public final Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public final ClientSettings build() {
            return new ClientSettings(account, scopes, realClientClassName, packageName);
        }
    }
}
