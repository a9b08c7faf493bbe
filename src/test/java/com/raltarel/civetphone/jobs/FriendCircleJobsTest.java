package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.FriendsCircleActivity;
import com.raltarel.view.widget.FriendView.FriendCircleItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import api.bridge.TextApi;
import app.api.DefaultResultListener;
import app.model2.ChatMessage;

/**
 * Friend circle jobs, on accounts of their own (stubs/server/accounts.txt): Gina looks at the
 * circle, Hugo and Iris are her friends. The friend circle's entry on the contacts tab is hidden by
 * the code (PrivateContactsFragment hides layout_post_string), so the circle is started the way its
 * host would, by its manifest entry.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleJobsTest {

    static final String GINA = "11201", GINA_PASSWORD = "Civet11201";
    static final String HUGO = "11202";

    private final AppHarness host = new AppHarness();
    /** Marks this run's posts apart from those other tests left on the same servers. */
    private final String run = UUID.randomUUID().toString().substring(0, 6);

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Job 1: Gina's circle shows her own post and her friend Hugo's, newest first, each row laid
     * out with its author's name, and Hugo's picture as a thumbnail fetched from the file host.
     */
    @Test
    public void timelineShowsOwnAndFriendsPostsNewestFirst() throws IOException {
        String mine = "Gina's words " + run, words = "Hugo's words " + run, beach = "Hugo's beach " + run;
        post(GINA, mine, null);
        post(HUGO, words, null);
        post(HUGO, beach, picture("beach.png"));
        host.signIn(GINA, GINA_PASSWORD);
        FriendsCircleActivity circle = openCircle();

        assertEquals(Arrays.asList(beach, words, mine), shown(circle.friendCircleListView, beach, words, mine));
        FriendCircleItem row = row(circle.friendCircleListView, beach);
        assertEquals("Hugo", text(row, R.id.user_name));
        ImageView thumbnail = row.findViewById(R.id.circle_single_image);
        host.await("the thumbnail loaded", () -> thumbnail.getDrawable() != null);
        assertTrue(thumbnail.isShown() && thumbnail.getHeight() > 0);
        assertEquals("Gina", text(row(circle.friendCircleListView, mine), R.id.user_name));
    }

    /** Hugo's (or Gina's own, from another phone) post through the app's own upload, as his phone sends it. */
    private void post(String account, String words, File picture) {
        ChatMessage post = new ChatMessage();
        post.setMessageId(account + "@localhost");
        post.setSenderAvatar(words);
        post.setSenderName("public");
        post.setGroupName("");
        post.setReply(UUID.randomUUID().toString());
        post.setAtUsers(new ArrayList<>(picture == null ? Arrays.<String>asList() : Arrays.asList(picture.getPath())));
        post.setReceivers(new ArrayList<>(Arrays.asList("image")));
        assertNotNull("posted", new TextApi(host.app).getDomain(new DefaultResultListener(false), host.app, post));
    }

    /** A picture file of the run (what the camera or the gallery hands the app). */
    private File picture(String name) throws IOException {
        File file = new File(host.app.getExternalFilesDir(null), name);
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x3366cc);
        ImageIO.write(image, "png", file);
        return file;
    }

    private FriendsCircleActivity openCircle() {
        FriendsCircleActivity circle = host.start(FriendsCircleActivity.class, new Intent(host.app, FriendsCircleActivity.class));
        host.await("the circle refreshed", () -> !circle.refreshLayout.isRefreshing() && circle.refreshTask != null
                && circle.refreshTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        return circle;
    }

    /** The posts among words that the list lays out, in the order it lays them out (each scrolled to). */
    List<String> shown(ListView list, String... words) {
        List<String> shown = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            host.advance(Duration.ofMillis(100));
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            String text = text(row, R.id.circle_text_content);
            if (Arrays.asList(words).contains(text) && row.getHeight() > 0) {
                shown.add(text);
            }
        }
        return shown;
    }

    /** The laid-out row of the post with these words. */
    FriendCircleItem row(ListView list, String words) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            host.advance(Duration.ofMillis(100));
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (words.equals(text(row, R.id.circle_text_content))) {
                return (FriendCircleItem) row;
            }
        }
        throw new AssertionError("no row shows " + words);
    }

    static String text(View root, int id) {
        View view = root == null ? null : root.findViewById(id);
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : null;
    }
}
