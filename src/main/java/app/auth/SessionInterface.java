/*
 * Binder plumbing for getAccount. asInterface gives callers either the in-process stub or a Proxy
 * that marshals the call. The Proxy writes the interface token and transaction code. The stub's
 * onTransact checks that token, runs getAccount and writes the account back. Both sides must agree
 * on DESCRIPTOR and TRANSACTION_GET_ACCOUNT.
 */
package app.auth;

import android.accounts.Account;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A remote session that gives the account it acts for.
 */
public interface SessionInterface extends IInterface {
    Account getAccount() throws RemoteException;

    abstract class SessionStub extends Binder implements SessionInterface {
        static final String DESCRIPTOR = "app.auth.SessionInterface";
        static final int TRANSACTION_GET_ACCOUNT = IBinder.FIRST_CALL_TRANSACTION;

        protected SessionStub() {
            // Registers this stub under DESCRIPTOR so that queryLocalInterface finds it in the
            // same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local session behind the binder, or a proxy that calls it; null for null. */
        public static SessionInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Same-process callers get the stub itself and skip parcelling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SessionInterface) {
                return (SessionInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_GET_ACCOUNT) {
                // Throws SecurityException when the caller's token is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                Account account = getAccount();
                reply.writeNoException();
                // writeTypedObject marks null, so a null account reaches the proxy as null.
                reply.writeTypedObject(account, 0);
                return true;
            }
            // Other codes, such as the framework's own transactions, go to Binder.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements SessionInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Account getAccount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_GET_ACCOUNT, data, reply, 0);
                    // Rethrows an exception the remote side wrote in place of a result.
                    reply.readException();
                    return reply.readTypedObject(Account.CREATOR);
                } finally {
                    // Both parcels go back to the pool even when the call fails.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean equals(Object o) {
                // Two proxies are equal when they wrap the same binder.
                return o instanceof Proxy && ((Proxy) o).remote.equals(remote);
            }

            @Override
            public int hashCode() {
                return remote.hashCode();
            }
        }
    }
}
