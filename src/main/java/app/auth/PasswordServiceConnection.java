/*
 * Binds from the soft keyboard to the authentication service in the given package and talks to it
 * through Messenger messages. Once the service is connected, it first sends code 101 with the
 * reply messenger. It then asks for the service list (code 2) when no target id was given, or for
 * the login info of that id (code 3). The nested handler takes the reply with the matching code
 * and hands the names and ids, or the username and password, to the keyboard. After that it sends
 * code 102 and unbinds.
 */
package app.auth;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.fsecure.key.autofill.keyboard.SoftKeyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * Service connection helper, handles the service
 * connection and its replies
 */
public final class PasswordServiceConnection implements ServiceConnection {

    /**
     * Set in onServiceConnected and cleared on disconnect. cleanup sends through it, so a reply
     * that arrives after a disconnect raises an exception there, which is caught and logged.
     */
    Messenger serviceMessenger = null;
    /**
     * When this is null the connection requests the whole service list; otherwise it requests
     * login info for this one id.
     */
    private String targetId = null;
    private String packageName = null;
    ServiceConnection connection = null;
    /**
     * Goes out as replyTo on every message, so the service's answers reach ReplyHandler on the
     * looper of the thread that built this object.
     */
    final Messenger replyMessenger = new Messenger(new ReplyHandler());
    SoftKeyboard keyboard;

    public PasswordServiceConnection(SoftKeyboard keyboard, String targetId, String packageName) {
        this.keyboard = keyboard;
        this.targetId = targetId;
        this.packageName = packageName;
    }

    /**
     * Binds a service
     */
    public final void connect() {
        System.out.println("Requesting service list");
        // Kept so that cleanup later unbinds the same connection object that was bound here.
        this.connection = this;
        Intent intent = new Intent();
        intent.setClassName(this.packageName, "com.fsecure.key.autofill.keyboard.ServiceAuthentication");
        // Flag 1 is Context.BIND_AUTO_CREATE, which starts the service if it is not already
        // running.
        this.keyboard.bindService(intent, this.connection, 1);
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        System.out.println("Service connected!!");
        this.serviceMessenger = new Messenger(iBinder);

        try {
            // Code 101 is sent first and carries the reply messenger; cleanup later sends 102 with
            // the same messenger.
            Message message = Message.obtain(null, 101);
            message.replyTo = this.replyMessenger;
            this.serviceMessenger.send(message);

            if (this.targetId == null) {
                System.out.println("Request for service list being sent");
                // The request code matches the reply code the handler switches on: 2 for the list
                // and 3 for one entry's info.
                Message request = Message.obtain(null, 2, 0, 0);
                request.replyTo = this.replyMessenger;
                this.serviceMessenger.send(request);
            } else {
                System.out.println("Request for service info being sent");
                Message request = Message.obtain(null, 3, 0, 0);
                Bundle bundle = new Bundle();
                bundle.putString("id", this.targetId);
                request.setData(bundle);
                request.replyTo = this.replyMessenger;
                this.serviceMessenger.send(request);
            }
        } catch (RemoteException ex) {
            // A failed send is only logged. Nothing is retried and the binding stays in place.
            ErrorLogger.logError(ex);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        System.out.println("Service disconnected!!");
        // Only the messenger is dropped here; the binding stays registered until cleanup unbinds
        // it.
        this.serviceMessenger = null;
    }

    /**
     * Cross-process messages handler
     */
    final class ReplyHandler extends Handler {
        private PasswordServiceConnection owner;

        ReplyHandler() {
            this.owner = PasswordServiceConnection.this;
        }

        /**
         * Notifies the service and unbinds from it
         */
        private void cleanup() {
            // The notice goes out before the unbind, and each step has its own catch, so a failed
            // send still lets the unbind run.
            Message message = Message.obtain(null, 102);
            message.replyTo = this.owner.replyMessenger;
            try {
                this.owner.serviceMessenger.send(message);
            } catch (Exception ex) {
                ErrorLogger.logError(ex);
            }
            try {
                this.owner.keyboard.unbindService(this.owner.connection);
            } catch (Exception ex) {
                ErrorLogger.logError(ex);
            }
        }

        /**
         * Handles incoming messages
         * @param msg reply from the service
         */
        @Override
        public final void handleMessage(Message msg) {
            // Replies reuse the request codes: 2 carries the "services" and "ids" string arrays,
            // and 3 carries "username" and "password".
            switch (msg.what) {
                case 2:
                    System.out.println("Services list received from pwmgr");
                    // The two arrays are read by the same index, so ids must be at least as long
                    // as services.
                    String[] s = msg.getData().getStringArray("services");
                    String[] ids = msg.getData().getStringArray("ids");
                    List<String> l = new ArrayList<String>();
                    List<String> li = new ArrayList<String>();
                    // Null and empty names are dropped with their ids, so each name keeps its id.
                    for (int i = 0; i < s.length; i++) {
                        if (s[i] != null && s[i].length() > 0) {
                            l.add(s[i]);
                            li.add(ids[i]);
                        }
                    }
                    // For example, names {"a", "", "b"} with ids {"1", "2", "3"} become {"a", "b"}
                    // and {"1", "3"}.
                    this.owner.keyboard.serviceNames = (String[]) l.toArray(new String[l.size()]);
                    this.owner.keyboard.serviceIds = (String[]) li.toArray(new String[li.size()]);
                    // The service is released only after both keyboard arrays are set, and before
                    // the list is shown.
                    cleanup();
                    this.owner.keyboard.showServiceList();
                    break;
                case 3:
                    System.out.println("Service login info received from pwmgr");
                    String username = msg.getData().getString("username");
                    String password = msg.getData().getString("password");
                    cleanup();
                    // Either string is null if the service left that key out, because
                    // Bundle.getString returns null for a missing key.
                    this.owner.keyboard.onCredentialsReceived(username, password);
                    break;
                default:
                    // Any other code goes to the default Handler, which does nothing with it.
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
