package app.auth;

import com.fsecure.key.internal.pojo.Ticket;

/** Events of the ticket verifiers. */
final class TicketEvents {
    private TicketEvents() {
    }

    /**
     * A ticket verification ended; verified is false when it failed or was refused. It is the
     * vault's ticket change, so VaultManager.onTicketChanged stores the ticket.
     */
    static final class VerificationFinished extends VaultEvent.TicketChanged {
        VerificationFinished(boolean verified, Ticket ticket) {
            super(verified, ticket);
        }
    }
}
