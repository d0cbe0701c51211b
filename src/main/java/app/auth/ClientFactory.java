/*
 * Client builder whose buildClient always throws NoSuchMethodError, so no client handle can be
 * built through it.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

final class ClientFactory extends ClientApi.ClientBuilderBase {
   @Override
   public final ClientApi.ClientHandle buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionClient.ConnectionCallbacks callbacks, ConnectionClient.ConnectionFailedListener failedListener) {
      throw new NoSuchMethodError();
   }
}
