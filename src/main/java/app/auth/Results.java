package app.auth;

/**
 * Outcomes of handling a response.
 */
public final class Results {
    private Results() {
    }

    /** Whether handling succeeded. */
    public interface Result {
        boolean isSuccess();
    }
}
