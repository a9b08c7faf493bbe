package app.store;

public class MessageDao {
}
