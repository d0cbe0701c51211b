package app.auth;

/**
 * The base of the app's screens; the same thing as ActivityContext, which holds its behaviour.
 */
public abstract class BaseActivity2 extends ActivityContext {
}
