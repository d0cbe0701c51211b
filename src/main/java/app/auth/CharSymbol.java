/*
 * Holds one char together with the int that BaseLevel's constructor receives.
 */
package app.auth;

public final class CharSymbol extends BaseLevel {
    public final char symbol;

    public CharSymbol(int i, char c) {
        super(i);
        this.symbol = c;
    }
}
