package com.fsecure.key.internal.pojo;

import java.util.ArrayList;

/** The vault's encrypted info block: when recovery was created and the licence tickets. */
public final class Info {
    private String recoveryCreated;
    private ArrayList<Ticket> tickets = new ArrayList<>();

    public Info() {
    }

    public Info(String recoveryCreated, ArrayList<Ticket> tickets) {
        this.recoveryCreated = recoveryCreated;
        this.tickets = tickets;
    }

    public String getRecoveryCreated() { return recoveryCreated; }
    public ArrayList<Ticket> getTickets() { return tickets == null ? new ArrayList<Ticket>() : tickets; }
}
