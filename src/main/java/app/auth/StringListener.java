/*
 * Callback that receives a single string message.
 */
package app.auth;

public interface StringListener {

  void onMessage(String string);
}
