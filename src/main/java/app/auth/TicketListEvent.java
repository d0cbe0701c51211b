package app.auth;

import com.fsecure.key.internal.pojo.Blob;
import com.fsecure.key.internal.pojo.Ticket;

import java.util.Collection;

/** Posted when the vault's ticket list changed. */
public class TicketListEvent {
    public final Collection<Ticket> tickets;

    public TicketListEvent(Collection<Ticket> tickets) {
        this.tickets = tickets;
    }

    /** Posted when stored records were loaded but the password given does not open them. */
    public static final class Loaded {
        public final Blob blob;
        public final VaultState state;

        public Loaded(Blob blob, VaultState state) {
            this.blob = blob;
            this.state = state;
        }
    }
}
