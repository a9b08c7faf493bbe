package data;

import com.raltarel.civetphone.model.bean.ChatGroup;

import app.model2.ConferenceInfo2;

/** A chat's stored settings as a notification reads them (see ConferenceInfo2 and ChatGroup). */
public class Conversation extends ConferenceInfo2 {

    public static Conversation of(ConferenceInfo2 info) {
        if (info == null) {
            return null;
        }
        Conversation conversation = new Conversation();
        ChatGroup.copy(info, conversation);
        return conversation;
    }
}
