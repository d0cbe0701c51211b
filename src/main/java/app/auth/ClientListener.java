/*
 * Client handle that is notified when its connection succeeds, or fails with a given error.
 */
package app.auth;

public interface ClientListener extends ClientApi.ClientHandle {
   void onConnected();

   void onConnectionFailed(ConnectionError error);
}
