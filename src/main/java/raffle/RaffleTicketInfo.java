package raffle;

import model.Ticket;

/** The ticket a raffle entry gives (see model.Ticket; the ticket screen reads it as a Ticket). */
public class RaffleTicketInfo extends Ticket {

    private static final long serialVersionUID = 1L;

    public static RaffleTicketInfo of(Ticket ticket) {
        if (ticket == null) {
            return null;
        }
        RaffleTicketInfo info = new RaffleTicketInfo();
        info.ticketId = ticket.ticketId;
        info.ticketSku = ticket.ticketSku;
        info.createDate = ticket.createDate;
        info.ticketStatus = ticket.ticketStatus;
        info.productId = ticket.productId;
        info.productName = ticket.productName;
        info.productImageUrl = ticket.productImageUrl;
        info.price = ticket.price;
        info.priceUnit = ticket.priceUnit;
        info.produceWinnerTime = ticket.produceWinnerTime;
        info.expireTime = ticket.expireTime;
        info.exchangeAddress = ticket.exchangeAddress;
        info.phoneNumber = ticket.phoneNumber;
        return info;
    }
}
