package app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import app.model2.ConferenceParticipant;
import app.model2.PhoneConference;

/**
 * The body of the "call everyone again" dialog of a closed phone meeting: one check box per
 * participant (name and number), all ticked at first. The ticked participants stand in the static
 * list the meeting screen reads when the dialog is confirmed (participants; the older screen calls
 * it parts); the screens set it to null when the dialog goes.
 */
public class ConferenceHistoryHolder extends ScrollView {

    public static List<ConferenceParticipant> participants;
    public static List<ConferenceParticipant> parts;

    public ConferenceHistoryHolder(Context context, PhoneConference conference) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(30, 10, 30, 10);
        addView(column);
        final List<ConferenceParticipant> chosen = new ArrayList<ConferenceParticipant>();
        participants = chosen;
        parts = chosen;
        List<ConferenceParticipant> all = conference != null ? conference.getParticipants() : null;
        if (all == null) return;
        for (final ConferenceParticipant participant : all) {
            chosen.add(participant);
            CheckBox box = new CheckBox(context);
            String name = participant.getParticipantName();
            String phone = participant.getPhone();
            box.setText(name != null && !name.isEmpty() ? name + "  " + (phone != null ? phone : "") : phone);
            box.setTextColor(Color.BLACK);
            box.setChecked(true);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (checked) {
                        if (!chosen.contains(participant)) chosen.add(participant);
                    } else {
                        chosen.remove(participant);
                    }
                }
            });
            column.addView(box);
        }
    }
}
