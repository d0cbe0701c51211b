package app.auth;

import com.fsecure.key.internal.pojo.Blob;
import com.fsecure.key.internal.pojo.Ticket;

/**
 * Vault events; status is "FAIL_DECRIPT" when the stored identifiers cannot be decrypted.
 */
public class VaultEvent {
    public final String status;

    public VaultEvent(String status) {
        this.status = status;
    }

    /** A sync step ended: "" synced, or "syncgeterror", "syncnoerror", "syncupdateerror". */
    public static final class StatusChanged extends VaultEvent {
        public StatusChanged(String status) {
            super(status);
        }
    }

    /** A downloaded blob did not open with the key in use; a password opens it (decryptBlob). */
    public static final class RecordsLoaded {
        public final Blob blob;
        public final VaultState state;

        public RecordsLoaded(Blob blob, VaultState state) {
            this.blob = blob;
            this.state = state;
        }
    }

    /** A ticket was added or verified; verified is false when it was refused or unchecked. */
    public static class TicketChanged {
        public final boolean verified;
        public final Ticket ticket;

        public TicketChanged(boolean verified, Ticket ticket) {
            this.verified = verified;
            this.ticket = ticket;
        }
    }
}
