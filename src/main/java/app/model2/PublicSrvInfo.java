package app.model2;

/** A public account found by the search (the same record as SubscribeMainBean). */
public class PublicSrvInfo extends SubscribeMainBean {
}
