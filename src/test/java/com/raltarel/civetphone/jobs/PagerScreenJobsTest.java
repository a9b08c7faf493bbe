package com.raltarel.civetphone.jobs;

import static com.raltarel.civetphone.jobs.AppHarness.ALICE;
import static com.raltarel.civetphone.jobs.AppHarness.ALICE_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.SelranoFragmentViewPagerActivity;
import com.raltarel.civetphone.model.bean.IMMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.store.MessageDao;

/** The older main screen (issue 19): its pages and what each loads. */
@RunWith(RobolectricTestRunner.class)
public class PagerScreenJobsTest {

    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Signed in as Alice, the pager screen started by its host shows her roster on the contacts
     * page, the chat the store holds on the chats page, the explore entries and the more page's
     * entries, each tab bringing its page; the more page's alarm fills its six digits.
     */
    @Test
    public void pagerScreenShowsEachPage() {
        host.signIn(ALICE, ALICE_PASSWORD);
        IMMessage held = new IMMessage();
        held.setReceiver(AppHarness.BOB + "@localhost");
        held.setSubject("held-19");
        held.setNickname("Bob");
        held.setContent("Old pager hello");
        MessageDao.getInstance(host.app).insertMessage(held);

        SelranoFragmentViewPagerActivity pager = host.start(SelranoFragmentViewPagerActivity.class,
                new Intent(host.app, SelranoFragmentViewPagerActivity.class));
        View contacts = pager.findViewById(R.id.contact_list);
        host.await("the roster listed", () -> shown(contacts).containsAll(Arrays.asList("Bob", "Carol")));

        pager.findViewById(R.id.main_tab_chat_layout).performClick();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.main_viewpager)).getCurrentItem());
        View chats = pager.findViewById(R.id.chat_messages);
        host.await("the chat listed", () -> shown(chats).containsAll(Arrays.asList("Bob", "Old pager hello")));

        pager.findViewById(R.id.main_tab_explore_layout).performClick();
        RecyclerView explore = pager.findViewById(R.id.explore_list);
        host.idle();
        assertTrue(shown(explore).contains(pager.getString(R.string.main_tab_item_friend_circle)));

        pager.findViewById(R.id.main_tab_more_layout).performClick();
        host.idle();
        View more = pager.findViewById(R.id.more_viewpager);
        assertTrue(shown(more).containsAll(Arrays.asList(pager.getString(R.string.more_settings),
                pager.getString(R.string.more_apps))));

        // the digits' alarm repeats every 8 s; when it fires, the six digits show a six-digit number
        AlarmManager alarms = pager.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            if (scheduled.operation != null && "android.intent.action.ALARM_RECEIVER".equals(
                    shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                alarm = scheduled;
            }
        }
        assertEquals(8000L, alarm.getIntervalMs());
        shadowOf(alarms).fireAlarm(alarm);
        host.idle();
        StringBuilder number = new StringBuilder();
        for (int digit : new int[] {R.id.more_timer_digit1, R.id.more_timer_digit2, R.id.more_timer_digit4,
                R.id.more_timer_digit3, R.id.more_timer_digit5, R.id.more_timer_digit6}) {
            number.append(((TextView) pager.findViewById(digit)).getText());
        }
        assertTrue(number.toString(), number.toString().matches("[1-9][0-9]{5}"));
    }

    /** The texts of the rows laid out in the window under the view. */
    private static List<String> shown(View root) {
        List<String> texts = new ArrayList<>();
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof TextView && v.isShown() && v.getHeight() > 0) {
                texts.add(((TextView) v).getText().toString());
            }
            if (v instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
                    views.add(((ViewGroup) v).getChildAt(j));
                }
            }
        }
        return texts;
    }
}
