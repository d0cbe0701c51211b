package app.auth;

/** Posted when the vault's entries or tickets were saved; removed tells an entry was deleted. */
public final class ActivityArgs {
    public final boolean removed;

    public ActivityArgs() {
        this(false);
    }

    public ActivityArgs(boolean removed) {
        this.removed = removed;
    }
}
