package app.auth;

/**
 * A screen that other parts start activities from (StartActivityClickListener). The screens'
 * common behaviour is in ActivityContext.
 */
public class HostActivity extends FragmentActivity {
}
