/*
 * Abstract holder for an integer level that is fixed at construction.
 */
package app.auth;

public abstract class BaseLevel {

    public final int level;

    BaseLevel(int level) {
        this.level = level;
    }
}
