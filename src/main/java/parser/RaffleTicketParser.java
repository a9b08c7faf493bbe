package parser;

import app.api.DefaultResultListener;

/** The error listener of a raffle entry request (the default handling of DefaultResultListener). */
public class RaffleTicketParser extends DefaultResultListener {
}
