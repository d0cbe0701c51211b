package app.auth;

import android.content.Context;

import com.nulabinc.zxcvbn.Zxcvbn;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the zxcvbn estimator and the app's own words that make a password weaker. Both are built
 * once per process by the application's init task.
 */
public final class StrengthChecker {
    public static List<String> dictionary;
    public static Zxcvbn zxcvbn;

    public static void init(Context context) {
        dictionary = Arrays.asList(context.getResources().getStringArray(R.array.strength_dictionary));
    }
}
