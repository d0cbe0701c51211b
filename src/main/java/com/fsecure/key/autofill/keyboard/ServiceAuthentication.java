/*
 * Bound service whose Messenger passes each incoming Message to RequestHandler, which reads
 * VaultManager's staged state and answers through the request's own replyTo Messenger. Codes 101
 * and 102 only change the clients list, while codes 2 and 3 build a reply Bundle from the current
 * entries and send it back with the same code.
 */
package com.fsecure.key.autofill.keyboard;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.fsecure.key.internal.pojo.Entry;

import java.util.ArrayList;
import java.util.List;

import app.auth.ErrorLogger;
import app.auth.VaultManager;

/**
 * Gives the keyboard the vault's logins over a Messenger: 101 registers a client, 102 removes it,
 * 2 answers the service names and ids of the active entries, 3 answers the username and password
 * of the entry "id".
 */
public class ServiceAuthentication extends Service {
    /**
     * Registered client Messengers; the handler adds and removes them, but answers always go to
     * each request's replyTo, not to this list.
     */
    private final List<Messenger> clients = new ArrayList<>();
    /**
     * Its no-argument Handler binds to the thread that builds the service, which for a Service is
     * the main thread, so requests run there one at a time.
     */
    private final Messenger messenger = new Messenger(new RequestHandler());

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    final class RequestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    clients.add(msg.replyTo);
                    break;
                case 102:
                    clients.remove(msg.replyTo);
                    break;
                case 2: {
                    List<String> names = new ArrayList<>();
                    List<String> ids = new ArrayList<>();
                    // Deleted entries are skipped, and names and ids are added together, so index
                    // i of "services" always matches index i of "ids".
                    for (Entry entry : VaultManager.getInstance().stagedState.entries) {
                        if (entry.isDeleted()) {
                            continue;
                        }
                        names.add(entry.getService());
                        ids.add(entry.getId());
                    }
                    Bundle data = new Bundle();
                    data.putStringArray("services", names.toArray(new String[0]));
                    data.putStringArray("ids", ids.toArray(new String[0]));
                    reply(msg, 2, data);
                    break;
                }
                case 3: {
                    // An unknown or absent "id" gives a null entry; the reply then carries null
                    // username and password instead of failing.
                    Entry entry = VaultManager.getInstance().stagedState.findById(msg.getData().getString("id"));
                    Bundle data = new Bundle();
                    data.putString("username", entry == null ? null : entry.getUsername());
                    data.putString("password", entry == null ? null : entry.getPassword());
                    reply(msg, 3, data);
                    break;
                }
                default:
                    // Any other code goes to the base Handler, which does nothing with it.
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * A RemoteException, for example when the client process has died, is only logged and the
         * request is dropped.
         */
        private void reply(Message request, int what, Bundle data) {
            Message answer = Message.obtain(null, what);
            answer.setData(data);
            try {
                request.replyTo.send(answer);
            } catch (RemoteException e) {
                ErrorLogger.logError(e);
            }
        }
    }
}
