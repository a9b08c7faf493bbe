package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.EditOaMenuListActivity;
import com.raltarel.civetphone.app.ui.EditOaModuleActivity;
import com.raltarel.view.widget.OAFunc.OAFuncGridView;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 15: the apps tab's office modules and the screens behind the apps tab. */
@RunWith(RobolectricTestRunner.class)
public class AppsJobsTest {

    /** Accounts whose office settings the tests change (stubs/server/accounts.txt). */
    static final String MONA = "11501", MONA_PASSWORD = "Civet11501";

    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.close();
    }

    /** Signs in and opens the apps tab; waits until its office module is shown. */
    private View appsTab(SelranoMainActivity main) {
        main.findViewById(MainTabConfig.getTabLayoutIds()[2]).performClick();
        View apps = main.fragments[2].getView();
        host.await("the modules served", () -> functions(apps).size() > 0);
        return apps;
    }

    /**
     * Job 1: from the apps tab the user edits the office module's functions: removes Attendance,
     * adds it back (it goes last), saves; the tab shows the new order.
     */
    @Test
    public void editTheOfficeFunctions() {
        SelranoMainActivity main = host.signIn(MONA, MONA_PASSWORD);
        View apps = appsTab(main);
        assertEquals(Arrays.asList("Phone meeting", "Attendance", "Leave"), functions(apps));
        apps.findViewById(R.id.tv_oa_edit).performClick();
        EditOaMenuListActivity edit = host.followOver(main, EditOaMenuListActivity.class);
        dismissIntro();
        RecyclerView enabled = edit.enabledListView.getRecyclerView();
        assertEquals(Arrays.asList("Phone meeting", "Attendance", "Leave"), cells(enabled));
        cell(enabled, "Attendance").findViewById(R.id.drag_img).performClick();
        host.advance(Duration.ofMillis(20));
        assertEquals(Arrays.asList("Phone meeting", "Leave"), cells(enabled));
        RecyclerView disabled = edit.disabledListView.getRecyclerView();
        assertEquals(Arrays.asList("Attendance"), cells(disabled));
        cell(disabled, "Attendance").findViewById(R.id.drag_img).performClick();
        host.advance(Duration.ofMillis(20));
        assertEquals(Arrays.asList("Phone meeting", "Leave", "Attendance"), cells(enabled));
        edit.findViewById(R.id.set).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.returned(edit);
        host.advance(Duration.ofMillis(20));
        assertEquals(Arrays.asList("Phone meeting", "Leave", "Attendance"), functions(apps));
        host.restart();
        SelranoMainActivity next = host.startApp(SelranoMainActivity.class);
        host.awaitState(3);
        View again = appsTab(next);
        host.advance(Duration.ofMillis(200));
        assertEquals(Arrays.asList("Phone meeting", "Leave", "Attendance"), functions(again));

        // the page editor takes the module off the tab, then puts it back
        for (boolean shown : new boolean[]{false, true}) {
            again.findViewById(R.id.edit_bt).performClick();
            EditOaModuleActivity modules = host.followOver(next, EditOaModuleActivity.class);
            dismissIntro();
            RecyclerView list = ((DragListView) modules.findViewById(shown ? R.id.list_modules2 : R.id.list_modules)).getRecyclerView();
            assertEquals(Arrays.asList("Office"), cells(list));
            list.getChildAt(0).findViewById(R.id.is_enable).performClick();
            modules.findViewById(R.id.set).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.returned(modules);
            host.advance(Duration.ofMillis(20));
            assertEquals(shown ? Arrays.asList("Phone meeting", "Leave", "Attendance") : Arrays.asList(), functions(again));
        }
    }

    /** Closes the first-run introduction an editor shows. */
    private void dismissIntro() {
        Dialog intro = ShadowDialog.getLatestDialog();
        if (intro != null && intro.isShowing() && intro.findViewById(R.id.scroll_images) != null) {
            intro.findViewById(R.id.button_confirm).performClick();
        }
        host.advance(Duration.ofMillis(20));
    }

    /** The cell of the edit grid that shows the name. */
    private static View cell(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.drag_title)).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + name);
    }

    /** The names the cells of an edit grid show, laid out whole in the window. */
    private static List<String> cells(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (inWindow(grid.getChildAt(i))) {
                names.add(((TextView) grid.getChildAt(i).findViewById(R.id.drag_title)).getText().toString());
            }
        }
        return names;
    }

    /** The names the function grids of the apps tab show, cell by cell, laid out whole in the window. */
    static List<String> functions(View tab) {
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
    static boolean inWindow(View view) {
        Rect seen = new Rect();
        return view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : all(root)) {
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    static List<View> all(View root) {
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
