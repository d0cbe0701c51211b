package app.auth;

/**
 * The fragment manager as an activity hands it out; the same thing as FragmentManager.
 */
public class FragmentManagerRef extends FragmentManager {
    FragmentManagerRef(android.app.FragmentManager platform) {
        super(platform);
    }
}
