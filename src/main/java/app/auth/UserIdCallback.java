package app.auth;

/**
 * A StringCallback that hands the id it receives (Crypto.fetchId) to onUserReceived.
 */
public abstract class UserIdCallback extends StringCallback {

    public void onUserReceived(String token) {
    }

    @Override
    public void onIdGenerated(String id) {
        onUserReceived(id);
    }
}
