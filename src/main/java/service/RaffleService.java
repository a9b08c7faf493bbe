package service;

import android.content.Context;

import app.account2.StoreApiClient;
import app.api.CallbackSource;
import raffle.RaffleTicketInfo;

/** Raffle entries of the mall (selrano/activity/handledraw, see StoreApiClient.handleDraw). */
public class RaffleService {

    public static RaffleService instance;
    public Context context;

    public RaffleService(Context context) {
        this.context = context;
    }

    public static synchronized RaffleService getInstance(Context context) {
        if (instance == null) {
            instance = new RaffleService(context);
        }
        return instance;
    }

    /** Enters the user in a raffle activity for an item; the ticket, or null when refused or failed. */
    public RaffleTicketInfo createRaffleTicket(CallbackSource.ResultListener listener, String activityId, String account, String itemId) {
        StoreApiClient client = new StoreApiClient();
        client.setListener(listener);
        return RaffleTicketInfo.of(client.handleDraw(activityId, account, itemId));
    }
}
