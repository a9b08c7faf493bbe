package model;

/**
 * A friend-circle post being sent from the word-and-picture screen: its id (reply) and send state (level).
 */
public class FriendCircleInfo extends app.model2.ChatMessage {


}
