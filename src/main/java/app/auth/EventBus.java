package app.auth;

import com.fsecure.key.internal.BusProvider;

import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers subscribers on the app's bus, runs work off the main thread and generates passwords.
 */
public final class EventBus {
    private static final String DIGITS = "0123456789";
    private static final String LOWERCASE = "abcdefghijklmnopqrstuvwxyz";
    private static final String UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String SYMBOLS = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
    private static final ExecutorService background = Executors.newSingleThreadExecutor();
    private static final SecureRandom random = new SecureRandom();

    private EventBus() {
    }

    /**
     * Registers subscriber on the bus, so that its subscriber methods receive the events posted
     * from then on.
     */
    public static void register(Object subscriber) {
        BusProvider.getInstance().register(subscriber);
    }

    /**
     * Runs task on a background thread; tasks run one at a time in the order given.
     */
    public static void runInBackground(Runnable task) {
        background.execute(task);
    }

    /**
     * Returns a random password of length characters drawn from the chosen classes. With no class
     * chosen it returns an empty string.
     */
    public static String generatePassword(int length, boolean digits, boolean lowercase, boolean uppercase, boolean symbols) {
        StringBuilder alphabet = new StringBuilder();
        if (digits) {
            alphabet.append(DIGITS);
        }
        if (lowercase) {
            alphabet.append(LOWERCASE);
        }
        if (uppercase) {
            alphabet.append(UPPERCASE);
        }
        if (symbols) {
            alphabet.append(SYMBOLS);
        }
        if (alphabet.length() == 0) {
            return "";
        }
        StringBuilder password = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            password.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return password.toString();
    }
}
