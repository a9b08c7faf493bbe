package com.raltarel.civetphone.jobs;

import static com.raltarel.civetphone.jobs.AppHarness.ALICE;
import static com.raltarel.civetphone.jobs.AppHarness.ALICE_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.MainSystemWebViewFragment;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.EditOaModuleActivity;
import com.raltarel.civetphone.app.ui.OaInfoBackUpAndRestoreActivity;
import com.raltarel.civetphone.app.ui.SettingsAccountActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.OAFunc.OAFuncGridView;
import com.woxthebox.draglistview.DragListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.store.MessageDao;
import app.webbridge.WebViewJsBridge;
import selrano.config.AppConstant;

/** Each tab of the main screen opens and shows what it loads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabsJobsTest.PostingWebView.class)
public class TabsJobsTest {

    /** Robolectric's web view loads nothing and keeps no post; this one keeps the last post, as the page would get it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }

    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Signed in as Alice, the main screen shows its tabs in one row under the page, and the user
     * clicks each tab: contacts shows her roster (Bob, Carol) as rows with the index bar beside
     * them and, on its organisation page, her organisation's members from the web API; chat
     * records shows what the store holds; apps shows the modules and functions the web API serves
     * (Attendance and Leave open their office pages), its adverts once, in the banner of its
     * advert block, and its link's value in the attendance tile, explore posts the settings'
     * explore address to its web view with the page bridge, more shows her name and its entries.
     * Each row counts when it is laid out whole in the window. Restored from the server, a layout
     * that turns the adverts off hides that block; the page editor turns the quick block (entries
     * and her own info) off and on.
     */
    @Test
    public void eachTabShowsWhatItLoads() throws IOException, JSONException {
        SelranoMainActivity main = host.signInAndStartAgain(ALICE, ALICE_PASSWORD);
        // the store holds a chat with Bob
        IMMessage held = new IMMessage();
        held.setReceiver(AppHarness.BOB + "@localhost");
        held.setSubject("held-1");
        held.setNickname(AppHarness.BOB);
        held.setContent("Hi there");
        MessageDao.getInstance(host.app).insertMessage(held);
        int[] tabs = MainTabConfig.getTabLayoutIds();

        for (View tab : main.tabLayouts) {
            assertTrue("tab laid out", inWindow(tab));
            assertEquals("the tab bar is one row", top(main.tabLayouts[0]), top(tab));
        }
        View pages = main.findViewById(R.id.main_fragment_container);
        assertEquals("the page fills the room over the tab bar", top(main.tabLayouts[0]), top(pages) + pages.getHeight());

        main.findViewById(tabs[0]).performClick();
        View contacts = main.fragments[0].getView();
        // the roster's contacts are stored one by one: a list loaded between two shows only the first
        host.await("the roster's contacts listed", () -> contacts.findViewById(R.id.listview_private) != null
                && rowsShown((RecyclerView) contacts.findViewById(R.id.listview_private)).containsAll(Arrays.asList("Bob", "Carol")));
        RecyclerView roster = contacts.findViewById(R.id.listview_private);
        assertFalse("no empty notice", contacts.findViewById(R.id.thost_top).isShown());
        View index = contacts.findViewById(R.id.side_bar);
        assertTrue("the index bar beside the list", inWindow(index) && left(index) >= left(roster) + roster.getWidth());
        main.findViewById(R.id.radio_group).performClick();
        host.await("the organisation's page listed", () -> contacts.findViewById(R.id.elv_org) != null
                && ((ExpandableListView) contacts.findViewById(R.id.elv_org)).getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListView org = contacts.findViewById(R.id.elv_org);
        host.advance(Duration.ofMillis(20));
        org.performItemClick(org.getChildAt(0), 0, org.getItemIdAtPosition(0));
        host.advance(Duration.ofMillis(20));
        assertEquals(Arrays.asList("Dev", "Alice", "Bob"), names(org));

        main.findViewById(tabs[1]).performClick();
        ListView chats = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("the chat the store holds listed", () -> chats.getAdapter().getCount() == 1);
        host.advance(Duration.ofMillis(20));
        assertTrue(rowsShown(chats).containsAll(Arrays.asList("Bob", "Hi there")));

        main.findViewById(tabs[2]).performClick();
        View apps = main.fragments[2].getView();
        host.await("the modules served", () -> texts(apps).contains("Office"));
        host.advance(Duration.ofMillis(20));
        assertEquals(Arrays.asList("Phone meeting", "Attendance", "Leave"), functions(apps));
        assertTrue(((TextView) apps.findViewById(R.id.username)).getText().toString().endsWith("Alice"));
        // in the page editor she turns the quick block off, then on again: off, the card and token
        // entries and her own info hide, and the editor's entry stays to turn it on
        assertTrue("her unit's lines in her info", all(apps.findViewById(R.id.oa_fast_personnalinfo_layout))
                .containsAll(Arrays.asList(apps.findViewById(R.id.Bu), apps.findViewById(R.id.Bg))));
        for (boolean on : new boolean[]{false, true}) {
            host.tap(apps.findViewById(R.id.edit_bt));
            EditOaModuleActivity editor = host.followOver(main, EditOaModuleActivity.class);
            if (!on) {
                host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm)); // its introduction, the first time
            }
            RecyclerView top = ((DragListView) editor.findViewById(on ? R.id.list_top_modules2 : R.id.list_top_modules)).getRecyclerView();
            for (int i = 0; i < top.getChildCount(); i++) {
                if (texts(top.getChildAt(i)).contains(editor.getString(R.string.oa_fast_personalinfo))) {
                    host.tap(top.getChildAt(i).findViewById(R.id.is_enable));
                }
            }
            host.tap(editor.findViewById(R.id.set));
            host.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            host.returned(editor);
            for (int part : new int[]{R.id.personnalinfo_electroniccard, R.id.dynamic_token, R.id.head_view, R.id.username}) {
                assertEquals("shown as the quick block is", on, apps.findViewById(part).isShown() && apps.findViewById(part).getHeight() > 0);
            }
        }
        // the office functions open the pages the app holds, each showing the function's name
        for (String function : new String[]{"Attendance", "Leave"}) {
            for (View grid : all(apps)) {
                for (int i = 0; grid instanceof OAFuncGridView && i < ((ViewGroup) grid).getChildCount(); i++) {
                    View cell = ((ViewGroup) grid).getChildAt(i);
                    if (function.equals(((TextView) cell.findViewById(R.id.tv_name)).getText().toString())) {
                        ((OAFuncGridView) grid).performItemClick(cell, i, i);
                    }
                }
            }
            pageShows(main, function);
        }
        // the catalog's adverts turn in the banner, each its picture from the file host (96 x 64,
        // where the placeholder is square), the shown one's name over it, which opens its page;
        // the catalog's link fills the attendance tile
        ViewPager adverts = (ViewPager) ((ViewGroup) apps.findViewById(R.id.xbanner)).getChildAt(0);
        host.await("the adverts' pictures shown", () -> adverts.getAdapter().getCount() == 2 && adverts.getChildCount() == 2
                && all(adverts).stream().skip(1).allMatch(page -> ((ImageView) page).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap().getWidth()
                > ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap().getHeight()));
        assertTrue("the banner laid out", adverts.isShown() && adverts.getHeight() > 0);
        TextView advert = apps.findViewById(R.id.oa_ad_titleTv);
        host.await("the banner turned to an advert", () -> Arrays.asList("Guide", "Reward info").contains(advert.getText().toString()));
        String named = advert.getText().toString();
        View banner = apps.findViewById(R.id.xbanner);
        assertTrue("the advert's name over its picture", top(advert) >= top(banner)
                && top(advert) + advert.getHeight() <= top(banner) + banner.getHeight());
        View block = apps.findViewById(R.id.view_pager_layout), older = apps.findViewById(R.id.view_pager);
        assertTrue("the banner in the block the adverts' setting shows and hides", all(block).contains(banner));
        assertFalse("the adverts show once: the older pager shows none", older.isShown() && older.getHeight() > 0);
        host.tap(advert);
        pageShows(main, named);
        TextView attendance = apps.findViewById(R.id.card_value);
        host.await("the link's value in its tile", () -> "2026-04-01\n08:58".equals(attendance.getText().toString()));
        View tile = apps.findViewById(R.id.card);
        host.tap(tile);
        assertTrue("the value inside its tile", inWindow(attendance) && top(attendance) >= top(tile)
                && top(attendance) + attendance.getHeight() <= top(tile) + tile.getHeight());
        pageShows(main, "Attendance");

        main.findViewById(tabs[3]).performClick();
        MainSystemWebViewFragment explore = (MainSystemWebViewFragment) main.fragments[3];
        PostingWebView page = null;
        for (View view : all(explore.webView)) {
            if (view instanceof WebView) {
                page = Shadow.extract(view); // the system web view the X5 view shows the page in
            }
        }
        String address = URLEncoder.encode(MainTabConfig.menuUrls[0] + "?lang=en", StandardCharsets.UTF_8);
        assertEquals(AppConstant.apiBaseUrl + "Open/oauth/Ad/To?Url=" + address, page.postedUrl);
        assertTrue(new String(page.postedData).startsWith("selranoNo=" + ALICE + "&"));
        assertTrue(page.getJavascriptInterface("civetmobile") instanceof WebViewJsBridge);

        main.findViewById(tabs[4]).performClick();
        View more = main.fragments[4].getView();
        assertEquals("Alice", ((TextView) more.findViewById(R.id.username)).getText().toString());
        for (int entry : new int[]{R.id.account_safe, R.id.setting, R.id.notification_setting, R.id.about}) {
            assertEquals(View.VISIBLE, more.findViewById(entry).getVisibility());
        }

        for (int i = 0; i < tabs.length; i++) {
            assertEquals("tab " + i + " shown", i == 4, main.fragments[i].isVisible());
        }
        host.advance(Duration.ofMillis(20));
        assertTrue("the page shown", inWindow(more));
        assertEquals(main.tabTitles[4], main.titleText.getText().toString());

        // the office layout the server keeps for her (saved from her other phone) turns the adverts
        // off; she restores it from account safety, and the apps tab hides the block with the adverts
        JSONArray blocks = new JSONArray().put(new JSONObject().put("blockID", "OA_Advert").put("blockStatus", -1).put("functions", ""))
                .put(new JSONObject().put("blockID", "OA_btns").put("blockStatus", 1).put("functions", ""));
        ChatSettingJobsTest.put("ws/oa/saveBackup/", new JSONObject().put("userId", ALICE).put("content", new JSONObject().put("block", blocks).toString()).toString());
        host.tap(more.findViewById(R.id.account_safe));
        SettingsAccountActivity account = host.followOver(main, SettingsAccountActivity.class);
        host.tap(account.findViewById(R.id.backup_and_restore));
        OaInfoBackUpAndRestoreActivity restore = host.followOver(account, OaInfoBackUpAndRestoreActivity.class);
        // its own look-up of the backup answers first (its handler dismisses the screen's dialogs)
        host.await("the backup looked up", () -> restore.findViewById(R.id.time).getVisibility() == View.GONE);
        host.tap(restore.findViewById(R.id.chat_his_restore));
        host.await("the restore asked", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        host.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        host.await("the layout restored", () -> host.app.getString(R.string.restore_oa_success).equals(ShadowToast.getTextOfLatestToast()));
        host.back(restore);
        host.back(account);
        main.findViewById(tabs[2]).performClick();
        assertTrue("the block with the adverts hidden", block.getVisibility() == View.GONE && !banner.isShown());
    }

    /** The web screen the apps tab opened is given the app's own office page, which shows the name. */
    private void pageShows(SelranoMainActivity main, String name) throws IOException {
        WebViewActivity screen = host.followOver(main, WebViewActivity.class);
        String address = screen.getIntent().getStringExtra("url.key");
        assertTrue(address, address.startsWith("file:///android_asset/ZSFHtml/"));
        try (InputStream page = host.app.getAssets().open(address.substring("file:///android_asset/".length()))) {
            assertTrue(name, new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + name + "</h1>"));
        }
        host.back(screen);
    }

    /** Scrolls the list to each of its rows in turn, as a user does, and gives the texts of the rows laid out whole in the window. */
    private List<String> rowsShown(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            host.advance(Duration.ofMillis(20));
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && row.itemView.getParent() == list && inWindow(row.itemView)) {
                shown.addAll(texts(row.itemView));
            }
        }
        return shown;
    }

    /** The texts of the rows (or cells) of the list laid out whole in the window. */
    private static List<String> rowsShown(ViewGroup list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (inWindow(list.getChildAt(i))) {
                shown.addAll(texts(list.getChildAt(i)));
            }
        }
        return shown;
    }

    /** The names the rows of the expandable list laid out whole in the window show: a group's, then its members'. */
    private static List<String> names(ExpandableListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            long at = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
            boolean group = ExpandableListView.getPackedPositionType(at) == ExpandableListView.PACKED_POSITION_TYPE_GROUP;
            if (inWindow(row)) {
                shown.add(((TextView) row.findViewById(group ? R.id.tv_name : R.id.iv_name)).getText().toString());
            }
        }
        return shown;
    }

    /** The names the function grids of the apps tab show, cell by cell, laid out whole in the window. */
    private static List<String> functions(View tab) {
        List<String> names = new ArrayList<>();
        for (View grid : all(tab)) {
            if (grid instanceof OAFuncGridView) {
                ViewGroup cells = (ViewGroup) grid;
                for (int i = 0; i < cells.getChildCount(); i++) {
                    if (inWindow(cells.getChildAt(i))) {
                        names.add(((TextView) cells.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
                    }
                }
            }
        }
        return names;
    }

    /** Whether the view is laid out whole inside the window, above zero high. */
    private static boolean inWindow(View view) {
        Rect seen = new Rect();
        return view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : all(root)) {
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    views.add(group.getChildAt(j));
                }
            }
        }
        return views;
    }
}
