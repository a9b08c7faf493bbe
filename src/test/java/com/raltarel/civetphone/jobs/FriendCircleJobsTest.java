package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.FriendMoodFragment;
import com.raltarel.civetphone.app.fragment.MoodShowActivity;
import com.raltarel.civetphone.app.fragment.MyMoodFragment;
import com.raltarel.civetphone.app.fragment.SelranoFragmentViewPagerActivity;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.service.MoodPostRevertService;
import com.raltarel.civetphone.app.service.MoodWallService;
import com.raltarel.civetphone.app.ui.AchievementActivity;
import com.raltarel.civetphone.app.ui.ForbitToSeeMyFriendCircleActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.FriendPictureActivity;
import com.raltarel.civetphone.app.ui.FriendsCircleActivity;
import com.raltarel.civetphone.app.ui.ImageActivity;
import com.raltarel.civetphone.app.ui.LoginActivity;
import com.raltarel.civetphone.app.ui.MoodItemDetailActivity;
import com.raltarel.civetphone.app.ui.MyMoodEditActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;
import com.raltarel.civetphone.app.ui.PersonalDynamicActivity;
import com.raltarel.civetphone.app.ui.PersonalDynamicDetailActivity;
import com.raltarel.civetphone.app.ui.PostCommentActivity;
import com.raltarel.civetphone.app.ui.PostWordPictureActivity;
import com.raltarel.civetphone.app.ui.SettingsAccountActivity;
import com.raltarel.civetphone.app.ui.SettingsPersonalInfoActivity;
import com.raltarel.civetphone.app.ui.SettingsSecretActivity;
import com.raltarel.civetphone.app.ui.ShowMoodActivity;
import com.raltarel.civetphone.app.ui.ShowMyMoodActivity;
import com.raltarel.civetphone.app.ui.UnLookOtherFriendCircleActivity;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.data.local.MoodDao;
import com.raltarel.civetphone.data.local.MoodDatabase;
import com.raltarel.civetphone.data.remote.MoodApi;
import com.raltarel.civetphone.model.bean.mood.MoodComment;
import com.raltarel.civetphone.model.bean.mood.MoodItem;
import com.raltarel.view.widget.FriendView.FriendCircleItem;
import com.raltarel.view.widget.FriendView.FriendCircleManager;
import com.raltarel.view.widget.input.InputComponent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import api.bridge.ScheduleApi;
import api.bridge.TextApi;
import api.bridge.VCardApi;
import app.api.DefaultResultListener;
import app.download.RestClient;
import app.model2.ChatMessage;
import app.model2.MessageRecord;
import app.model2.UserProfile;
import app.store.FriendCircleDao;
import util.DateUtil;

/**
 * Friend circle jobs, on accounts of their own (stubs/server/accounts.txt): Gina looks at the
 * circle, Hugo and Iris are her friends. The friend circle's entry on the contacts tab is hidden by
 * the code (PrivateContactsFragment hides layout_post_string), so the circle is started the way its
 * host would, by its manifest entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.WorkQueue.class)
public class FriendCircleJobsTest {

    static final String GINA = "11201", GINA_PASSWORD = "Civet11201";
    static final String HUGO = "11202", HUGO_PASSWORD = "Civet11202";
    static final String IRIS = "11203", IRIS_PASSWORD = "Civet11203";
    static final String JACK = "11204", JACK_PASSWORD = "Civet11204";
    static final String ZORA = "12750", ZORA_PASSWORD = "Civet12750";
    static final String ZURI = "12790", ZURI_PASSWORD = "Civet12790";
    static final String ZYLA = "12791";

    private final AppHarness host = new AppHarness();
    /** Marks this run's posts apart from those other tests left on the same servers. */
    private final String run = UUID.randomUUID().toString().substring(0, 6);

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Gina's circle shows her own post and her friend Hugo's, newest first, each row laid
     * out with its author's name, and Hugo's picture as a thumbnail fetched from the file host. Its
     * header names her by her card, with her card's words; its avatar and her post's row show her
     * own picture, and his row his (each given by their other phone); the avatar opens her own
     * page, which, once opened online, lists her post offline from the phone's store.
     */
    @Test
    public void timelineShowsOwnAndFriendsPostsNewestFirst() throws IOException {
        String mine = "Gina's words " + run, words = "Hugo's words " + run, beach = "Hugo's beach " + run, sign = "Gina at sea " + run;
        post(GINA, mine, null);
        post(HUGO, words, null);
        post(HUGO, beach, picture("beach.png", 40, 30));
        assertTrue(new VCardApi(host.app).updateProfile(new DefaultResultListener(), GINA, SettingsPersonalInfoActivity.ProfileField.descp, sign));
        AppHarness.headPictureFromOtherPhone(GINA, picture("gina-" + run + ".png", 40, 40));
        AppHarness.headPictureFromOtherPhone(HUGO, picture("hugo-" + run + ".png", 40, 40));
        host.signIn(GINA, GINA_PASSWORD);
        FriendsCircleActivity circle = openCircle();

        assertEquals(Arrays.asList(beach, words, mine), shown(circle.friendCircleListView, beach, words, mine));
        FriendCircleItem row = row(circle.friendCircleListView, beach);
        assertEquals("Hugo", text(row, R.id.user_name));
        ImageView thumbnail = row.findViewById(R.id.circle_single_image);
        host.await("the thumbnail loaded", () -> thumbnail.getDrawable() != null);
        assertTrue(thumbnail.isShown() && thumbnail.getHeight() > 0);
        awaitPicture("his own picture beside his post, not the placeholder", row.findViewById(R.id.usericon), R.drawable.pin_person_nophoto_50);
        View hers = row(circle.friendCircleListView, mine);
        assertEquals("Gina", text(hers, R.id.user_name));
        awaitPicture("her own picture beside her post, not the placeholder", hers.findViewById(R.id.usericon), R.drawable.pin_person_nophoto_50);

        View header = scrollTo(circle.friendCircleListView, 0);
        assertEquals(Arrays.asList("Gina", sign), Arrays.asList(text(header, R.id.textView1), text(header, R.id.sign_text)));
        assertTrue("her name laid out", header.findViewById(R.id.textView1).getHeight() > 0);
        awaitPicture("her own picture in the header, not the placeholder", header.findViewById(R.id.imageView2), R.drawable.pin_person_nophoto_96);
        // her own page, opened online, keeps her post on the phone
        host.tap(header.findViewById(R.id.imageView2));
        PersonalDynamicActivity online = host.followOver(circle, PersonalDynamicActivity.class);
        host.await("her post loaded", () -> !online.refreshLayout.isRefreshing() && texts(online.personalDynamicView).contains(mine));
        host.back(online);
        ShadowConnectivityManager network = shadowOf(host.app.getSystemService(ConnectivityManager.class));
        NetworkInfo connected = host.app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        try {
            ShadowToast.reset();
            host.tap(header.findViewById(R.id.imageView2));
            PersonalDynamicActivity own = host.followOver(circle, PersonalDynamicActivity.class);
            host.await("her page read offline", () -> own.getString(R.string.myalbum_error).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(Arrays.asList(mine), shown(own.personalDynamicView, mine));
        } finally {
            network.setActiveNetworkInfo(connected);
        }
    }

    /** On her own page Gina picks a picture for the cover and backs out of the crop: no cover is kept or sent. */
    @Test
    public void coverCropBackedOutKeepsNoCover() throws IOException {
        File cover = picture("cover-" + run + ".png", 40, 40);
        host.addMedia(cover, false);
        host.signIn(GINA, GINA_PASSWORD);
        FriendsCircleActivity circle = openCircle();
        host.tap(scrollTo(circle.friendCircleListView, 0).findViewById(R.id.imageView2));
        PersonalDynamicActivity own = host.followOver(circle, PersonalDynamicActivity.class);
        host.await("her page loaded", () -> !own.refreshLayout.isRefreshing());
        host.tap(own.personalDynamicView.backgroundImage);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), own.getString(R.string.image_storage));
        shadowOf(own).receiveResult(host.nextStarted(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("image", new ArrayList<>(Arrays.asList(cover.getPath()))));
        shadowOf(own).receiveResult(host.nextStarted(), Activity.RESULT_CANCELED, null);
        MessageRecord kept = FriendCircleDao.getInstance(host.app).getBackground(own.getLoginConfig().getAccount());
        assertTrue("no cover kept", kept == null || !own.backgroundImagePath.equals(kept.getContent()));
    }

    /**
     * More than a page while away: Gina has seen a page of Hugo's posts; while her circle
     * is closed he posts twelve words-only posts, more than a page of ten. She opens her circle
     * again and scrolls to its end, which loads more: each of the twelve is laid out once, newest
     * first. She posts from it and goes back at once, while its refreshes run: once they have
     * answered, the app goes on, and her circle opened again shows her post.
     */
    @Test
    public void morePostsThanAPageShowAfterLoadingMore() {
        for (int i = 1; i <= 10; i++) {
            post(HUGO, "Hugo's earlier " + i + " " + run, null);
        }
        host.signIn(GINA, GINA_PASSWORD);
        FriendsCircleActivity circle = openCircle();
        row(circle.friendCircleListView, "Hugo's earlier 10 " + run);
        host.back(circle);
        List<String> twelve = new ArrayList<>();
        ListView list = openAfterTwelveNotes(twelve);
        assertEquals(twelve, shown(list, twelve.toArray(new String[0])));
        FriendsCircleActivity again = (FriendsCircleActivity) list.getContext();
        again.findViewById(R.id.post_word_pic_btn).performLongClick();
        PostWordPictureActivity composer = host.followOver(again, PostWordPictureActivity.class);
        ((EditText) composer.findViewById(R.id.editText1)).setText("Gina's words " + run);
        host.tap(composer.findViewById(R.id.bund_ignore_btn));
        host.returned(composer);
        host.back(again);
        ThreadPoolExecutor refreshes = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        host.await("the refreshes answered", () -> refreshes.getActiveCount() == 0 && refreshes.getQueue().isEmpty());
        host.idle(); // their answers handed to the main thread
        row(openCircle().friendCircleListView, "Gina's words " + run);
    }

    /**
     * While the circle is closed Hugo posts twelve notes (each put first in posts); the circle
     * opened again and scrolled to its end, which loads more: its list.
     */
    private ListView openAfterTwelveNotes(List<String> posts) {
        for (int i = 1; i <= 12; i++) {
            posts.add(0, "Hugo's note " + i + " " + run);
            post(HUGO, posts.get(0), null);
        }
        FriendsCircleActivity again = openCircle();
        loadMore(again);
        return again.friendCircleListView;
    }

    /** The circle's list scrolled to its end, which loads more: the next page (or the last) loaded. */
    private void loadMore(FriendsCircleActivity circle) {
        ListView list = circle.friendCircleListView;
        int rows = list.getAdapter().getCount();
        scrollTo(list, rows - 1);
        host.await("the next page loaded", () -> !circle.refreshLayout.isLoading()
                && (list.getAdapter().getCount() > rows || !circle.refreshLayout.hasMoreData()));
    }

    /**
     * Gina, with no earlier post of her own, posts words and a picture she picks from the
     * device's pictures (the post button, "take photo", the picker, the composer); the upload
     * reaches the stand-in, her circle shows the post as sent (its like and comment open), and
     * Hugo's circle shows it with its picture.
     */
    @Test
    public void postWithPictureReachesFriendsTimeline() throws IOException {
        String words = "Harbour at dusk " + run;
        File harbour = picture("harbour-" + run + ".png", 40, 30);
        host.addMedia(harbour, false);
        SelranoMainActivity main = host.signIn(GINA, GINA_PASSWORD);
        FriendsCircleActivity circle = openCircle();
        PostWordPictureActivity composer = composeWithPicked(circle, 1);
        ImageView picked = composer.findViewById(R.id.image1);
        assertTrue("the picked picture shown", picked.isShown() && picked.getHeight() > 0);
        ((EditText) composer.findViewById(R.id.editText1)).setText(words);
        composer.findViewById(R.id.bund_ignore_btn).performClick();
        host.returned(composer);
        host.await("the post uploaded and the circle reloaded", () -> circle.friendInfoList.stream()
                .anyMatch(p -> words.equals(p.getSenderAvatar()) && p.getSendState() == 1));
        row(circle.friendCircleListView, words).findViewById(R.id.image_click_ll).performClick();
        assertTrue("like and comment open", popupView(R.id.praise_opt_layout).hasOnClickListeners()
                && popupView(R.id.coment_opt_layout).hasOnClickListeners());

        host.back(circle);
        signOutAndIn(main, HUGO, HUGO_PASSWORD);
        FriendsCircleActivity friends = openCircle();
        FriendCircleItem row = row(friends.friendCircleListView, words);
        assertEquals("Gina", text(row, R.id.user_name));
        ImageView thumbnail = row.findViewById(R.id.circle_single_image);
        host.await("the thumbnail loaded", () -> thumbnail.getDrawable() != null);
    }

    /**
     * The post button and "take photo" with all the device's pictures (as many as given) picked in
     * the picker: the composer showing them.
     */
    private PostWordPictureActivity composeWithPicked(FriendsCircleActivity circle, int pictures) {
        circle.findViewById(R.id.post_word_pic_btn).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), circle.getString(R.string.take_phone));
        MultiChoiceAllSdcardImageAndVideoActivity picker = host.followOver(circle, MultiChoiceAllSdcardImageAndVideoActivity.class);
        GridView grid = picker.findViewById(R.id.lvImage_detail_list);
        host.await("the device's pictures listed", () -> grid.getChildCount() == pictures + 1);
        for (int i = 1; i <= pictures; i++) {
            grid.getChildAt(i).findViewById(R.id.check_layout).performClick();
        }
        picker.findViewById(R.id.confirmPicBtn).performClick();
        host.returned(picker);
        return host.followOver(circle, PostWordPictureActivity.class);
    }

    /**
     * In the composer Gina presses back and stays (Cancel), then adds a photo she takes with the
     * picker's camera tile: the composer shows it beside the picture she picked.
     */
    @Test
    public void photoTakenAfterStayingInTheComposerIsAdded() throws IOException {
        host.addMedia(picture("kite-" + run + ".png", 40, 30), false);
        File shot = picture("shot-" + run + ".png", 40, 30);
        host.signIn(GINA, GINA_PASSWORD);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PostWordPictureActivity composer = composeWithPicked(openCircle(), 1);
        host.tap(composer.findViewById(R.id.title_back));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), composer.getString(R.string.cancel));
        host.tap(composer.findViewById(R.id.image2));
        MultiChoiceAllSdcardImageAndVideoActivity picker = host.followOver(composer, MultiChoiceAllSdcardImageAndVideoActivity.class);
        GridView grid = picker.findViewById(R.id.lvImage_detail_list);
        host.await("the camera tile listed", () -> grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.item_ImgImageInfo).performClick();
        shadowOf(picker).receiveResult(host.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("saveCameraPath", shot.getPath()));
        host.returned(picker);
        host.await("the photo added", () -> composer.findViewById(R.id.image3).isShown());
        assertTrue(composer.findViewById(R.id.image2).isShown() && !composer.isFinishing());
    }

    /** With location off, Gina taps the composer's position row: it says so and the composer stays. */
    @Test
    public void positionRowWithLocationOffKeepsTheComposer() {
        host.signIn(GINA, GINA_PASSWORD);
        shadowOf(host.app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        FriendsCircleActivity circle = openCircle();
        circle.findViewById(R.id.post_word_pic_btn).performLongClick();
        PostWordPictureActivity composer = host.followOver(circle, PostWordPictureActivity.class);
        host.tap(composer.findViewById(R.id.display_position_layout));
        assertEquals(composer.getString(R.string.get_local_error), text(composer.getWindow().getDecorView(), R.id.display_position_text));
        assertFalse("the composer stays, its panel closed", composer.isFinishing() || composer.inputComponent.isShown());
    }

    /** The mistake: posting with nothing written and nothing picked is refused and nothing is sent. */
    @Test
    public void emptyPostIsRefused() {
        host.signIn(GINA, GINA_PASSWORD);
        FriendsCircleActivity circle = openCircle();
        circle.findViewById(R.id.post_word_pic_btn).performLongClick();
        PostWordPictureActivity composer = host.followOver(circle, PostWordPictureActivity.class);
        composer.findViewById(R.id.bund_ignore_btn).performClick();
        host.idle();
        assertEquals(circle.getString(R.string.input_null_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse("the composer stays", composer.isFinishing());
    }

    /**
     * The composer's pictures changed before posting: Gina picks two of the device's pictures for a
     * post (the post button, "take photo", the picker), takes the second out in the composer's
     * viewer and adds another from the composer's add cell; the post she sends names one type for
     * each of its two pictures.
     */
    @Test
    public void postedPicturesKeepOneTypeEach() throws IOException {
        String words = "Quay and buoy " + run;
        host.addMedia(picture("quay-" + run + ".png", 40, 30), false);
        host.addMedia(picture("pier-" + run + ".png", 40, 30), false);
        host.signIn(GINA, GINA_PASSWORD);
        FriendsCircleActivity circle = openCircle();
        PostWordPictureActivity composer = composeWithPicked(circle, 2);
        host.tap(composer.findViewById(R.id.image2));
        ImageActivity viewer = host.followOver(composer, ImageActivity.class);
        host.tap(viewer.findViewById(R.id.bund_ignore_btn));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), viewer.getString(R.string.confirm));
        host.tap(viewer.findViewById(R.id.title_back));
        host.returned(viewer);
        host.addMedia(picture("buoy-" + run + ".png", 40, 30), false);
        host.tap(composer.findViewById(R.id.image2));
        MultiChoiceAllSdcardImageAndVideoActivity more = host.followOver(composer, MultiChoiceAllSdcardImageAndVideoActivity.class);
        GridView pictures = more.findViewById(R.id.lvImage_detail_list);
        host.await("the device's pictures listed", () -> pictures.getChildCount() == 4);
        pictures.getChildAt(1).findViewById(R.id.check_layout).performClick();
        more.findViewById(R.id.confirmPicBtn).performClick();
        host.returned(more);
        assertTrue("the added picture shown", composer.findViewById(R.id.image2).isShown());

        ((EditText) composer.findViewById(R.id.editText1)).setText(words);
        host.tap(composer.findViewById(R.id.bund_ignore_btn));
        ChatMessage sent = (ChatMessage) shadowOf(composer).getResultIntent().getSerializableExtra("friendinfo");
        assertEquals(2, sent.getAtUsers().size());
        assertEquals(Arrays.asList("image", "image"), sent.getReceivers());
        host.returned(composer);
    }

    /**
     * Gina likes Hugo's post and comments on it from her circle (the row's like-or-comment
     * popup, the comment input); both are sent to the stand-in. Her circle, opened again, shows her
     * comment once, and Hugo's circle shows her like and her comment once under his post.
     */
    @Test
    public void likeAndCommentReachTheAuthor() {
        String words = "Hugo's kite " + run, said = "Lovely kite " + run;
        post(HUGO, words, null);
        SelranoMainActivity main = host.signIn(GINA, GINA_PASSWORD);
        FriendsCircleActivity circle = openCircle();
        row(circle.friendCircleListView, words).findViewById(R.id.image_click_ll).performClick();
        popupView(R.id.praise_opt_layout).performClick();
        host.idle();
        row(circle.friendCircleListView, words).findViewById(R.id.image_click_ll).performClick();
        popupView(R.id.coment_opt_layout).performClick();
        ((EditText) circle.findViewById(R.id.chat_content)).setText(said);
        circle.findViewById(R.id.chat_sendbtn).performClick();
        host.await("the like and the comment sent", () -> FriendCircleDao.getInstance(host.app).getPendingComments(1).isEmpty());

        // she backs out and opens her circle again: the stand-in's copy of her comment replaced hers
        host.back(circle);
        FriendsCircleActivity again = openCircle();
        assertEquals(1, commentRows(row(again.friendCircleListView, words), said));

        host.back(again);
        signOutAndIn(main, HUGO, HUGO_PASSWORD);
        FriendsCircleActivity friends = openCircle();
        FriendCircleItem row = row(friends.friendCircleListView, words);
        assertEquals("Gina", text(row, R.id.heart_count));
        assertEquals(1, commentRows(row, said));
    }

    /** How many of the post row's laid-out comment rows show the words. */
    static long commentRows(View row, String words) {
        ViewGroup comments = row.findViewById(R.id.friend_comment_linearlayout);
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < comments.getChildCount(); i++) {
            shown.add(comments.getChildAt(i));
        }
        return shown.stream().filter(c -> c.getHeight() > 0 && texts(c).stream().anyMatch(t -> t.contains(words))).count();
    }

    /** The laid-out comment row among the comments that shows the words. */
    static View commentRow(ViewGroup comments, String words) {
        for (int i = 0; i < comments.getChildCount(); i++) {
            View comment = comments.getChildAt(i);
            if (comment.getHeight() > 0 && texts(comment).stream().anyMatch(t -> t.contains(words))) {
                return comment;
            }
        }
        throw new AssertionError("no comment row shows " + words);
    }

    /** The comment row shows its words and nothing below them: its usericon takes no room. */
    static void assertNoBoxBelow(View comment, String words) {
        View text = comment.findViewById(R.id.comment_username_content), icon = comment.findViewById(R.id.usericon);
        assertTrue("the comment's words laid out: " + words, text.isShown() && text.getHeight() > 0
                && ((TextView) text).getText().toString().contains(words));
        int[] row = new int[2], shown = new int[2];
        comment.getLocationInWindow(row);
        text.getLocationInWindow(shown);
        assertEquals("px the row " + words + " takes below its words", 0, row[1] + comment.getHeight() - shown[1] - text.getHeight());
        assertTrue("no usericon box in the row " + words, !icon.isShown() || icon.getHeight() == 0);
    }

    /**
     * From Hugo's row in her circle Gina opens his profile, which shows the words he has just
     * given it; back from it (the profile kept the card it fetched), her circle shows his posts
     * again. From his profile she opens his posts (PersonalDynamicActivity, loaded from the
     * stand-in): his words open in the post's page (PersonalDynamicDetailActivity), which shows no
     * link, Iris's like in its likers line and her comment under her name (the like no comment
     * row); Gina's like from the page's popup reaches the stand-in, and the popup then offers
     * Cancel, which takes it off the page and the stand-in; her like made again and her answer to
     * Iris there show in his post's row back on her circle; each comment row, on the page and in
     * the circle, is as tall as its words, no empty box below them. His tall picture opens in the picture
     * viewer, whole inside its page, whose comment button opens PostCommentActivity; her comment on the picture reaches the stand-in. The friend's picture page (FriendPictureActivity)
     * shows the post's picture and words and opens the comment page too.
     */
    @Test
    public void personsPostsOpenAndTakeAComment() throws IOException {
        String notes = "Hugo's notes " + run, garden = "Hugo's garden " + run, said = "Green " + run, irisSaid = "Same tram here " + run, answer = "Me too " + run;
        String notesId = post(HUGO, notes, null);
        TextApi api = new TextApi(host.app);
        assertEquals("true", api.sendRevert(new DefaultResultListener(false), 1, irisSaid,
                IRIS + "@localhost", "", notesId, "", UUID.randomUUID().toString()));
        assertEquals("true", api.sendRevert(new DefaultResultListener(false), 0, "",
                IRIS + "@localhost", "", notesId, "", UUID.randomUUID().toString()));
        String gardenId = post(HUGO, garden, picture("garden-" + run + ".png", 240, 640));
        host.signIn(GINA, GINA_PASSWORD);
        FriendsCircleActivity circle = openCircle();
        // Hugo's phone gives his profile new words: his card is no longer the one her phone keeps
        String words = "Out in the garden " + run;
        assertTrue(new VCardApi(host.app).updateProfile(new DefaultResultListener(), HUGO, SettingsPersonalInfoActivity.ProfileField.descp, words));
        row(circle.friendCircleListView, notes).findViewById(R.id.usericon).performClick();
        FriendInfoActivity card = host.followOver(circle, FriendInfoActivity.class);
        host.await("his new words shown", () -> words.equals(text(card.getWindow().getDecorView(), R.id.friend_introduction)));
        host.back(card);
        awaitRefreshed(circle);
        assertEquals(Arrays.asList(garden, notes), shown(circle.friendCircleListView, garden, notes));

        row(circle.friendCircleListView, notes).findViewById(R.id.usericon).performClick();
        FriendInfoActivity profile = host.followOver(circle, FriendInfoActivity.class);
        host.tap(profile.findViewById(R.id.friend_album_layout));
        PersonalDynamicActivity posts = host.followOver(profile, PersonalDynamicActivity.class);
        host.await("his posts loaded", () -> !posts.refreshLayout.isRefreshing() && !posts.refreshLayout.isLoading()
                && posts.personalDynamicList.size() >= 2);
        assertEquals(Arrays.asList(garden, notes), shown(posts.personalDynamicView, garden, notes));

        row(posts.personalDynamicView, notes).findViewById(R.id.layout_text).performClick();
        PersonalDynamicDetailActivity detail = host.followOver(posts, PersonalDynamicDetailActivity.class);
        host.await("the post shown", () -> texts(detail.getWindow().getDecorView()).contains(notes));
        assertFalse("no delete nor resend on his post", detail.deletePostButton.isShown() || detail.findViewById(R.id.resend_text).isShown());
        assertFalse("no link on a words-only post", detail.advLayout.isShown());
        ViewGroup comments = detail.findViewById(R.id.detail_comment_linearlayout);
        View likers = detail.findViewById(R.id.good_layout);
        host.await("Iris's like and comment laid out", () -> likers.isShown() && likers.getHeight() > 0
                && comments.getChildCount() > 0 && comments.getChildAt(0).getHeight() > 0
                && texts(comments.getChildAt(0)).stream().anyMatch(t -> t.endsWith(irisSaid)));
        assertEquals("Iris", text(likers, R.id.good_count));
        assertEquals(Arrays.asList("Iris：" + irisSaid), texts(comments));
        assertNoBoxBelow(comments.getChildAt(0), irisSaid);
        host.tap(comments.getChildAt(0).findViewById(R.id.comment_content_layout));
        assertEquals(detail.getString(R.string.reply) + "Iris:", String.valueOf(detail.inputComponent.inputEdit.getHint()));
        // Gina likes it from the page's popup, and takes her like back there
        host.tap(detail.commentImageButton);
        host.tap(popupView(R.id.praise_opt_layout));
        host.await("her like shown and held by the page under the stand-in's id", () -> {
            String kept = likeOf(notesId, GINA);
            return "Iris, Gina".equals(text(likers, R.id.good_count))
                    && detail.friendCircleInfo.getUsers().stream().anyMatch(u -> kept != null && kept.equals(u.getReplyId()));
        });
        host.tap(detail.commentImageButton);
        assertEquals(detail.getString(R.string.cancel), text(popupView(R.id.praise_opt_layout), R.id.btn_praise));
        host.tap(popupView(R.id.praise_opt_layout));
        host.await("her like gone from the page and the stand-in", () -> "Iris".equals(text(likers, R.id.good_count))
                && likeOf(notesId, GINA) == null);
        // she likes it again and answers Iris under her comment
        host.tap(detail.commentImageButton);
        host.tap(popupView(R.id.praise_opt_layout));
        // the page redraws its rows once for the like and once more for the stand-in's copy
        host.await("her like back, redrawn under the stand-in's id, and Iris's comment laid out again", () -> {
            String kept = likeOf(notesId, GINA);
            return "Iris, Gina".equals(text(likers, R.id.good_count))
                    && detail.friendCircleInfo.getUsers().stream().anyMatch(u -> kept != null && kept.equals(u.getReplyId()))
                    && !detail.updateHandler.hasMessages(0) && comments.getChildCount() > 0 && comments.getChildAt(0).getHeight() > 0;
        });
        host.tap(comments.getChildAt(0).findViewById(R.id.comment_content_layout));
        detail.inputComponent.inputEdit.setText(answer);
        host.tap(detail.findViewById(R.id.chat_sendbtn));
        host.await("her answer on the page and with the stand-in", () -> texts(comments).stream().anyMatch(t -> t.endsWith(answer))
                && String.valueOf(new TextApi(host.app).getFriendCircleInfoRevertByIdAndTime(new DefaultResultListener(false), notesId, null, GINA)).contains(answer));
        assertNoBoxBelow(commentRow(comments, answer), answer);
        host.back(detail);
        // the post's page, its comments loaded, has the circle reload on leaving, which rewrites the pictures too
        awaitRefreshed(circle);

        // the viewer reads each shown post's pictures back from the store, which the page's load rewrites
        host.await("his pictures kept", () -> posts.personalDynamicList.stream()
                .filter(post -> post.getReaders() != null && !post.getReaders().isEmpty()).allMatch(post -> {
                    ChatMessage kept = FriendCircleDao.getInstance(host.app).getPersonalRecord(post.getReply());
                    return kept != null && kept.getReaders() != null && kept.getReaders().size() == post.getReaders().size();
                }));
        row(posts.personalDynamicView, garden).findViewById(R.id.layout_pic).performClick();
        ImageActivity viewer = host.followOver(posts, ImageActivity.class);
        // his tall picture shows whole, inside its page
        SubsamplingScaleImageView zoomable = viewer.findViewById(R.id.imageView);
        host.awaitDrawing("the picture shown", zoomable, () -> zoomable.isReady() && zoomable.getHeight() > 0);
        assertEquals(640, zoomable.getSHeight());
        AppHarness.assertPictureWhole(zoomable, viewer.findViewById(R.id.pager));
        host.tap(viewer.findViewById(R.id.jump_comment_btn));
        PostCommentActivity comment = host.followOver(viewer, PostCommentActivity.class);
        ((EditText) comment.findViewById(R.id.editComment)).setText(said);
        comment.findViewById(R.id.confirmBtn).performClick();
        assertTrue(comment.isFinishing());
        host.await("the comment kept by the stand-in", () -> String.valueOf(new TextApi(host.app)
                .getFriendCircleInfoRevertByIdAndTime(new DefaultResultListener(false), gardenId, null, GINA)).contains(said));
        // back on her circle, his post's row shows her like and her answer to Iris
        for (Activity screen : Arrays.<Activity>asList(viewer, posts, profile)) {
            host.back(screen);
        }
        host.await("her like and answer on his row", () -> "Iris, Gina".equals(text(row(circle.friendCircleListView, notes), R.id.heart_count))
                && commentRows(row(circle.friendCircleListView, notes), answer) == 1);
        // Iris's comment and Gina's answer to it each show their words and no empty box below them
        ViewGroup notesComments = row(circle.friendCircleListView, notes).findViewById(R.id.friend_comment_linearlayout);
        assertNoBoxBelow(commentRow(notesComments, irisSaid), irisSaid);
        assertNoBoxBelow(commentRow(notesComments, answer), answer);

        // the friend's picture page, which nothing in the app opens, started as its host would
        Intent open = new Intent(host.app, FriendPictureActivity.class).putExtra("imageDisplayType", "personalDetailImage")
                .putExtra("friendCircleID", gardenId).putExtra("friendID", HUGO + "@localhost").putExtra("isFriend", true);
        FriendPictureActivity pictures = host.start(FriendPictureActivity.class, open);
        assertEquals(garden, text(pictures.getWindow().getDecorView(), R.id.personal_detail_content));
        View flow = pictures.findViewById(R.id.viewflow);
        assertTrue("the picture laid out", flow.isShown() && flow.getHeight() > 0 && ((ViewGroup) flow).getChildCount() == 1);
        host.tap(pictures.findViewById(R.id.jump_comment_btn));
        host.followOver(pictures, PostCommentActivity.class);
    }

    /**
     * From her own page Gina opens Hugo's (her post's page, Hugo's name among its likers, his
     * profile, his posts) and comes back: her page, refreshed by a double tap on its title, still
     * lists her post and not his.
     */
    @Test
    public void pageUnderAnotherPersonsKeepsItsAccount() {
        String mine = "Gina's kite " + run, his = "Hugo's tram " + run;
        String mineId = post(GINA, mine, null);
        post(HUGO, his, null);
        assertEquals("true", new TextApi(host.app).sendRevert(new DefaultResultListener(false), 0, "",
                HUGO + "@localhost", "", mineId, "", UUID.randomUUID().toString()));
        host.signIn(GINA, GINA_PASSWORD);
        FriendsCircleActivity circle = openCircle();
        host.tap(scrollTo(circle.friendCircleListView, 0).findViewById(R.id.imageView2));
        PersonalDynamicActivity own = host.followOver(circle, PersonalDynamicActivity.class);
        host.await("her post loaded", () -> !own.refreshLayout.isRefreshing() && !own.refreshLayout.isLoading()
                && texts(own.personalDynamicView).contains(mine));
        row(own.personalDynamicView, mine).findViewById(R.id.layout_text).performClick();
        PersonalDynamicDetailActivity detail = host.followOver(own, PersonalDynamicDetailActivity.class);
        TextView likers = detail.findViewById(R.id.good_count);
        host.await("Hugo's like laid out", () -> likers.isShown() && likers.getHeight() > 0 && "Hugo".equals(likers.getText().toString()));
        long t = android.os.SystemClock.uptimeMillis();
        likers.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, likers.getPaddingLeft() + 2, likers.getHeight() / 2, 0));
        likers.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, likers.getPaddingLeft() + 2, likers.getHeight() / 2, 0));
        FriendInfoActivity profile = host.followOver(detail, FriendInfoActivity.class);
        host.tap(profile.findViewById(R.id.friend_album_layout));
        PersonalDynamicActivity posts = host.followOver(profile, PersonalDynamicActivity.class);
        host.await("his post loaded", () -> !posts.refreshLayout.isRefreshing() && texts(posts.personalDynamicView).contains(his));
        for (Activity screen : Arrays.<Activity>asList(posts, profile, detail)) {
            host.back(screen);
        }
        for (int i = 0; i < 2; i++) {
            t = android.os.SystemClock.uptimeMillis();
            own.titleView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            own.titleView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        }
        host.idle();
        host.await("her page refreshed", () -> !own.refreshLayout.isRefreshing() && !own.refreshLayout.isLoading()
                && own.refreshTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(Arrays.asList(mine), shown(own.personalDynamicView, mine, his));
    }

    /**
     * Hugo deletes his post from his phone while Gina writes her comment on it (PostCommentActivity):
     * the stand-in refuses the comment, and she is told so.
     */
    @Test
    public void commentOnADeletedPostSaysItFailed() {
        String postId = post(HUGO, "Hugo's sold bike " + run, null);
        host.signIn(GINA, GINA_PASSWORD);
        PostCommentActivity comment = host.start(PostCommentActivity.class,
                new Intent(host.app, PostCommentActivity.class).putExtra("friendCircleID", postId));
        assertTrue(new TextApi(host.app).deleteFriendCircleInfo(new DefaultResultListener(false), postId));
        ((EditText) comment.findViewById(R.id.editComment)).setText("Still for sale? " + run);
        comment.findViewById(R.id.confirmBtn).performClick();
        String refused = comment.getString(R.string.comment_error);
        host.await("the refusal shown", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * On Hugo's post's page (PersonalDynamicDetailActivity) Gina types a comment and sends it with
     * the keyboard's send key, not the send button: the comment shows on the page and reaches the
     * stand-in, and the box is emptied.
     */
    @Test
    public void postsPageKeyboardSendPostsTheComment() {
        String notes = "Hugo's errands " + run, said = "On my way " + run;
        String notesId = post(HUGO, notes, null);
        host.signIn(GINA, GINA_PASSWORD);
        FriendsCircleActivity circle = openCircle();
        row(circle.friendCircleListView, notes).findViewById(R.id.usericon).performClick();
        FriendInfoActivity profile = host.followOver(circle, FriendInfoActivity.class);
        host.tap(profile.findViewById(R.id.friend_album_layout));
        PersonalDynamicActivity posts = host.followOver(profile, PersonalDynamicActivity.class);
        host.await("his post loaded", () -> !posts.refreshLayout.isRefreshing() && !posts.refreshLayout.isLoading()
                && texts(posts.personalDynamicView).contains(notes));
        row(posts.personalDynamicView, notes).findViewById(R.id.layout_text).performClick();
        PersonalDynamicDetailActivity detail = host.followOver(posts, PersonalDynamicDetailActivity.class);
        host.await("the post shown", () -> texts(detail.getWindow().getDecorView()).contains(notes));
        assertTrue(detail.inputComponent.inputEdit.isShown());
        detail.inputComponent.inputEdit.setText(said);
        detail.inputComponent.inputEdit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ViewGroup comments = detail.findViewById(R.id.detail_comment_linearlayout);
        host.await("her comment on the page and with the stand-in", () -> texts(comments).stream().anyMatch(t -> t.endsWith(said))
                && String.valueOf(new TextApi(host.app).getFriendCircleInfoRevertByIdAndTime(new DefaultResultListener(false), notesId, null, GINA)).contains(said));
        assertEquals("", detail.inputComponent.inputEdit.getText().toString());
    }

    /** The id of the account's like that the stand-in keeps on the post, or null. */
    private String likeOf(String postId, String account) {
        String reverts = new TextApi(host.app).getFriendCircleInfoRevertByIdAndTime(new DefaultResultListener(false), postId, null, account);
        return new FriendCircleManager(host.app).parseRevertInfos(String.valueOf(reverts)).stream()
                .filter(entry -> entry.getType() == 0 && (account + "@localhost").equals(entry.getFromJid()))
                .map(UserProfile::getReplyId).findFirst().orElse(null);
    }

    /**
     * From settings, privacy, Gina keeps Iris from seeing her circle
     * (ForbitToSeeMyFriendCircleActivity) and stops looking at Iris's
     * (UnLookOtherFriendCircleActivity), each list picked through the contact picker and saved to
     * the stand-in: Gina's circle no longer shows Iris's post and Iris's no longer shows Gina's;
     * both still show Hugo's. Iris's circle, opened again in that app after Hugo posted twelve
     * notes, shows its kept posts and each note once after load more.
     */
    @Test
    public void privacyListsHidePosts() {
        String hers = "Iris's words " + run, mine = "Gina's note " + run, his = "Hugo's note " + run;
        post(IRIS, hers, null);
        post(GINA, mine, null);
        post(HUGO, his, null);
        SelranoMainActivity main = host.signIn(GINA, GINA_PASSWORD);
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.private_setting));
        SettingsSecretActivity privacy = host.followOver(main, SettingsSecretActivity.class);
        host.tap(privacy.findViewById(R.id.friendcircle_forbittoseeme));
        saveList(host.followOver(privacy, ForbitToSeeMyFriendCircleActivity.class), "Iris");
        host.tap(privacy.findViewById(R.id.friendcircle_unlookother));
        saveList(host.followOver(privacy, UnLookOtherFriendCircleActivity.class), "Iris");
        host.back(privacy);

        FriendsCircleActivity circle = openCircle();
        assertEquals(Arrays.asList(his, mine), shown(circle.friendCircleListView, his, mine, hers));
        host.back(circle);
        signOutAndIn(main, IRIS, IRIS_PASSWORD);
        FriendsCircleActivity hersCircle = openCircle();
        assertEquals(Arrays.asList(his, hers), shown(hersCircle.friendCircleListView, his, mine, hers));
        host.back(hersCircle);
        List<String> kept = new ArrayList<>(Arrays.asList(his, hers));
        assertEquals(kept, shown(openAfterTwelveNotes(kept), kept.toArray(new String[0])));
    }

    /**
     * Older posts not yet on the phone: Zora does not look at the circles of the others
     * whose posts she sees (left by other tests), and Hugo keeps her from his circle (each from
     * their phone) while he posts ten notes, so her circle keeps only her own post; he lets her
     * see it again and posts twelve notes. Her circle, opened again and scrolled to its end twice,
     * each time loading more, shows each post once, newest first, through his earlier notes.
     */
    @Test
    public void reopenedCircleLoadsOlderPostsNotYetStored() throws IOException, JSONException {
        List<String> posts = new ArrayList<>();
        lookOnlyAt(ZORA, HUGO);
        keepFromCircle(HUGO, ForbitToSeeMyFriendCircleActivity.SETTYPE_UNLOOK_ME, Arrays.asList(ZORA), true);
        for (int i = 1; i <= 10; i++) {
            posts.add(0, "Hugo's earlier " + i + " " + run);
            post(HUGO, posts.get(0), null);
        }
        posts.add(0, "Zora's words " + run);
        post(ZORA, posts.get(0), null);
        host.signIn(ZORA, ZORA_PASSWORD);
        FriendsCircleActivity circle = openCircle();
        assertEquals(posts.subList(0, 1), shown(circle.friendCircleListView, posts.toArray(new String[0])));
        host.back(circle);
        keepFromCircle(HUGO, ForbitToSeeMyFriendCircleActivity.SETTYPE_UNLOOK_ME, Arrays.asList(ZORA), false);
        ListView list = openAfterTwelveNotes(posts);
        loadMore((FriendsCircleActivity) list.getContext());
        assertEquals(posts, shown(list, posts.toArray(new String[0])));
    }

    /**
     * A friend's posts between kept ones: Zuri's circle keeps her posts from before and
     * after Zyla's twelve, posted while she did not look at Zyla's circle; she looks at it again
     * and reopens her circle, scrolled to its end: each post shows once, newest first.
     */
    @Test
    public void friendsPostsBetweenKeptOnesShowOnReopen() throws IOException, JSONException {
        List<String> posts = new ArrayList<>();
        lookOnlyAt(ZURI, ZYLA);
        for (int i = 1; i <= 2; i++) {
            posts.add(0, "Zuri's earlier " + i + " " + run);
            post(ZURI, posts.get(0), null);
        }
        keepFromCircle(ZURI, UnLookOtherFriendCircleActivity.SETTYPE_UNLOOK_OTHER, Arrays.asList(ZYLA), true);
        for (int i = 1; i <= 12; i++) {
            posts.add(0, "Zyla's note " + i + " " + run);
            post(ZYLA, posts.get(0), null);
        }
        for (int i = 1; i <= 2; i++) {
            posts.add(0, "Zuri's later " + i + " " + run);
            post(ZURI, posts.get(0), null);
        }
        host.signIn(ZURI, ZURI_PASSWORD);
        FriendsCircleActivity circle = openCircle();
        assertEquals(Arrays.asList(posts.get(0), posts.get(1), posts.get(14), posts.get(15)), shown(circle.friendCircleListView, posts.toArray(new String[0])));
        host.back(circle);
        keepFromCircle(ZURI, UnLookOtherFriendCircleActivity.SETTYPE_UNLOOK_OTHER, Arrays.asList(ZYLA), false);
        FriendsCircleActivity again = openCircle();
        loadMore(again);
        assertEquals(posts, shown(again.friendCircleListView, posts.toArray(new String[0])));
    }

    /**
     * Jack, who has posted twice and commented on Hugo's post once (from his phone), opens
     * his achievements (AchievementActivity, which nothing in the app opens, started as its host
     * would): each row shows the stand-in's achievement with his count, and the first star of
     * posting, reached, is claimed with its button; the row then shows one star and the next
     * target.
     */
    @Test
    public void achievementsShowTheAccountsCountsAndClaimAStar() {
        String hugos = post(HUGO, "Hugo's question " + run, null);
        post(JACK, "Jack's first " + run, null);
        post(JACK, "Jack's second " + run, null);
        assertEquals("true", new TextApi(host.app).sendRevert(new DefaultResultListener(false), 1, "An answer",
                JACK + "@localhost", "", hugos, "", UUID.randomUUID().toString()));
        host.signIn(JACK, JACK_PASSWORD);
        AchievementActivity page = host.start(AchievementActivity.class, new Intent(host.app, AchievementActivity.class));
        ListView list = page.findViewById(R.id.achievement_listView);
        host.await("the achievements listed", () -> list.getChildCount() == 2);
        View posting = row(list, "Post in your friend circle");
        assertEquals(Arrays.asList("Storyteller", "Post in your friend circle"), texts(posting).subList(0, 2));
        assertTrue(texts(posting).contains(page.getString(R.string.highest_record) + "2"));
        assertTrue(texts(row(list, "Comment on a friend's post")).contains(page.getString(R.string.highest_record) + "1"));

        posting.findViewById(R.id.recieve_btn).performClick();
        host.await("the star claimed", () -> texts(row(list, "Storyteller")).contains("2/5"));
        assertEquals(1f, ((RatingBar) row(list, "Storyteller").findViewById(R.id.star_RatingBar)).getRating(), 0.15f);
    }

    /**
     * Hugo opens the mood wall on his own moods (MoodShowActivity, which nothing in the app
     * opens, started as its host would), writes a mood in MyMoodEditActivity and sends it: the
     * wall's service posts it to the stand-in and his page shows it; Gina's wall shows it among her
     * friends' moods. A mood over the word limit is refused.
     */
    @Test
    public void moodSentShowsOnOwnAndFriendsWall() {
        String words = "Hugo's mood " + run;
        SelranoMainActivity main = host.signIn(HUGO, HUGO_PASSWORD);
        host.start(MoodShowActivity.class, new Intent(host.app, MoodShowActivity.class).putExtra("fragment", 3));
        MyMoodFragment.getInstance().getView().findViewById(R.id.comment_icon).performClick();
        MyMoodEditActivity edit = host.follow(MyMoodEditActivity.class);
        EditText input = ((InputComponent) edit.findViewById(R.id.input_component)).inputEdit;
        input.setText("a".repeat(501));
        edit.findViewById(R.id.confirmBtn).performClick();
        assertEquals(edit.getString(R.string.send_words_limit, 500, 1), ShadowToast.getTextOfLatestToast());
        input.setText(words);
        edit.findViewById(R.id.confirmBtn).performClick();
        host.returned(edit);
        Intent send = host.otherServices.get(host.otherServices.size() - 1);
        assertEquals(MoodWallService.class.getName(), send.getComponent().getClassName());
        Robolectric.buildService(MoodWallService.class, send).create().startCommand(0, 1);
        ListView mine = MyMoodFragment.getInstance().getView().findViewById(R.id.my_mood_listview);
        host.await("his mood sent", () -> MoodDatabase.getInstance(host.app).getMoods(null, 10, true).stream().anyMatch(m -> m.getStatus() == 2 && words.equals(m.getContent())));
        View own = row(mine, words);
        assertTrue(own.getHeight() > 0);

        signOutAndIn(main, GINA, GINA_PASSWORD);
        host.start(MoodShowActivity.class, new Intent(host.app, MoodShowActivity.class));
        ListView friends = FriendMoodFragment.getInstance().getView().findViewById(R.id.mood_listView);
        host.await("Hugo's mood fetched", () -> friends.getAdapter() != null && friends.getAdapter().getCount() > 0);
        View his = row(friends, words);
        assertTrue(his.getHeight() > 0 && texts(his).contains("Hugo"));
    }

    /**
     * The mood grid and the own mood list: the older main screen's explore page opens the
     * grid (ShowMoodActivity), which fetches the wall from the stand-in and lays out Hugo's mood
     * and Gina's; her own list (ShowMyMoodActivity, which nothing opens, started by its manifest
     * entry) shows hers and not his.
     */
    @Test
    public void moodGridAndOwnListShowTheWall() {
        String his = "Hugo's grid mood " + run, hers = "Gina's grid mood " + run;
        postMood(HUGO, his);
        postMood(GINA, hers);
        ShowMoodActivity grid = openMoodGridAsGina();
        GridView moods = grid.findViewById(R.id.mood_grid);
        host.await("the wall fetched", () -> texts(moods).containsAll(Arrays.asList(his, hers)));
        for (int i = 0; i < moods.getChildCount(); i++) {
            assertTrue(moods.getChildAt(i).getHeight() > 0);
        }

        ShowMyMoodActivity mine = host.start(ShowMyMoodActivity.class, new Intent(host.app, ShowMyMoodActivity.class));
        ListView list = mine.findViewById(R.id.mood_list);
        host.await("her moods listed", () -> texts(list).contains(hers));
        assertTrue(row(list, hers).getHeight() > 0);
        assertFalse(texts(list).contains(his));
    }

    /**
     * The hot page and a mood's details: Hugo's mood, which Iris commented on, and Iris's
     * own stand on the wall. Gina opens the wall (MoodShowActivity, from its manifest entry) on its
     * hot page (MoodHotFragment), which lays out Hugo's mood under the hot heading and both under
     * the latest; his square opens his mood's page (MoodItemDetailActivity) with Iris's comment,
     * and Gina's comment from it reaches the stand-in and shows under the mood.
     */
    @Test
    public void hotMoodOpensItsCommentsAndTakesOne() {
        String his = "Hugo's hot mood " + run, hers = "Iris's quiet mood " + run, said = "Iris says hi " + run,
                mine = "Gina agrees " + run;
        MoodItem hugos = postMood(HUGO, his);
        MoodComment comment = new MoodComment();
        comment.setCommentId(UUID.randomUUID().toString());
        comment.setMoodId(hugos.getId());
        comment.setUserId(IRIS + "@localhost");
        comment.setContent(said);
        comment.setTime(DateUtil.formatTime(System.currentTimeMillis()));
        MoodApi moods = new MoodApi(host.app);
        assertEquals(200, moods.postMoodReverts(null, IRIS, Collections.singletonList(comment)).getResultCode());
        postMood(IRIS, hers);
        host.signIn(GINA, GINA_PASSWORD);
        MoodShowActivity wall = host.start(MoodShowActivity.class, new Intent(host.app, MoodShowActivity.class));
        wall.hotRadio.performClick();
        ListView hot = wall.findViewById(R.id.hot_mood_listview);
        host.await("the hot page fetched", () -> texts(hot).containsAll(Arrays.asList(his, hers)));
        String hotTitle = wall.getString(R.string.mood_hot_title), newTitle = wall.getString(R.string.mood_new_title);
        assertEquals(Arrays.asList(hotTitle, his, newTitle, his), shown(hot, hotTitle, his, newTitle).subList(0, 4));

        clickText(hot, his);
        MoodItemDetailActivity detail = host.followOver(wall, MoodItemDetailActivity.class);
        ListView comments = detail.findViewById(R.id.comment_listView);
        host.await("Iris's comment shown", () -> texts(comments).contains(said));
        assertTrue("the comments take the room", comments.getHeight() > detail.getWindow().getDecorView().getHeight() / 2);
        assertTrue(texts(detail.getWindow().getDecorView()).contains(his));
        assertTrue(row(comments, said).getHeight() > 0 && texts(row(comments, said)).contains("Iris"));
        ((InputComponent) detail.findViewById(R.id.input_component)).inputEdit.setText(mine);
        detail.findViewById(R.id.chat_sendbtn).performClick();
        host.await("her comment shown", () -> texts(comments).contains(mine));
        assertTrue(moods.getMoodReverts(null, hugos.getId(), 0, 0, "").stream().anyMatch(c -> mine.equals(c.getContent())));
    }

    /**
     * On a mood's page (MoodItemDetailActivity, from the wall's hot page) a comment sent
     * with the keyboard's send key, not the send button, reaches the stand-in and shows under the
     * mood.
     */
    @Test
    public void moodCommentSentWithTheKeyboardsSendKey() {
        String his = "Hugo's keyed mood " + run, mine = "Gina keys a reply " + run;
        MoodItem hugos = postMood(HUGO, his);
        host.signIn(GINA, GINA_PASSWORD);
        MoodShowActivity wall = host.start(MoodShowActivity.class, new Intent(host.app, MoodShowActivity.class));
        wall.hotRadio.performClick();
        ListView hot = wall.findViewById(R.id.hot_mood_listview);
        host.await("the hot page fetched", () -> texts(hot).contains(his));
        clickText(hot, his);
        MoodItemDetailActivity detail = host.followOver(wall, MoodItemDetailActivity.class);
        ListView comments = detail.findViewById(R.id.comment_listView);
        EditText input = ((InputComponent) detail.findViewById(R.id.input_component)).inputEdit;
        input.setText(mine);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        host.await("her comment shown", () -> texts(comments).contains(mine));
        assertTrue(new MoodApi(host.app).getMoodReverts(null, hugos.getId(), 0, 0, "").stream().anyMatch(c -> mine.equals(c.getContent())));
    }

    /**
     * A friend's mood and its comment: Gina signs in where Iris looked at her wall and
     * signed out (the same process); Gina's wall (MoodShowActivity, from its manifest entry) opens
     * on her friends' moods (FriendMoodFragment); Hugo's opens his mood's page
     * (MoodItemDetailActivity), where her comment shows at once, kept on the phone, and the comment
     * service (MoodPostRevertService) sends it to the stand-in, which keeps it under his mood.
     */
    @Test
    public void friendsMoodTakesACommentTheServiceSends() {
        String his = "Hugo's friend mood " + run, mine = "Gina replies " + run;
        MoodItem hugos = postMood(HUGO, his);
        SelranoMainActivity main = host.signIn(IRIS, IRIS_PASSWORD);
        host.start(MoodShowActivity.class, new Intent(host.app, MoodShowActivity.class));
        ListView irises = FriendMoodFragment.getInstance().getView().findViewById(R.id.mood_listView);
        host.await("Iris's wall fetched", () -> texts(irises).contains(his));
        signOutAndIn(main, GINA, GINA_PASSWORD);
        host.start(MoodShowActivity.class, new Intent(host.app, MoodShowActivity.class));
        MoodShowActivity wall = MoodShowActivity.getInstance();
        ListView friends = FriendMoodFragment.getInstance().getView().findViewById(R.id.mood_listView);
        host.await("Hugo's mood fetched", () -> friends.getAdapter() != null && texts(friends).contains(his));
        View card = row(friends, his);
        friends.performItemClick(card, friends.getPositionForView(card), 0);
        MoodItemDetailActivity detail = host.followOver(wall, MoodItemDetailActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView()).contains(his));
        ((InputComponent) detail.findViewById(R.id.input_component)).inputEdit.setText(mine);
        detail.findViewById(R.id.chat_sendbtn).performClick();
        ListView comments = detail.findViewById(R.id.comment_listView);
        host.await("her comment shown", () -> texts(comments).contains(mine));
        assertTrue(row(comments, mine).getHeight() > 0);

        Intent send = host.otherServices.get(host.otherServices.size() - 1);
        assertEquals(MoodPostRevertService.class.getName(), send.getComponent().getClassName());
        Robolectric.buildService(MoodPostRevertService.class, send).create().startCommand(0, 1);
        MoodApi moods = new MoodApi(host.app);
        host.await("her comment kept by the stand-in", () -> moods.getMoodReverts(null, hugos.getId(), 0, 0, "").stream()
                .anyMatch(c -> mine.equals(c.getContent())));
        host.await("her comment marked sent", () -> MoodDao.getInstance(host.app).queryMoodsByStatus(0).stream()
                .noneMatch(c -> mine.equals(c.getContent())));
    }

    /** The account's mood as its client posts it (MoodApi, mood/postMood). */
    private MoodItem postMood(String account, String words) {
        MoodItem mood = new MoodItem();
        mood.setId(UUID.randomUUID().toString());
        mood.setJid(account + "@localhost");
        mood.setContent(words);
        mood.setTime(DateUtil.formatTime(System.currentTimeMillis()));
        assertEquals(200, new MoodApi(host.app).postMood(null, Collections.singletonList(mood)).getResultCode());
        return mood;
    }

    /** Adds the contact to the list screen's members (its add cell, the contact picker) and saves the list. */
    private void saveList(Activity list, String name) {
        GridView members = list.findViewById(R.id.groupnumberGV);
        members.getChildAt(0).findViewById(R.id.chatuserphoto).performClick();
        ContactsSelectActivity select = host.followOver(list, ContactsSelectActivity.class);
        ((EditText) select.findViewById(R.id.etdata)).setText(name);
        ListView contacts = select.findViewById(R.id.listview_private);
        host.await(name + " listed", () -> contacts.getChildCount() > 0 && texts(contacts).contains(name));
        for (int i = 0; i < contacts.getChildCount(); i++) {
            if (texts(contacts.getChildAt(i)).contains(name)) {
                contacts.getChildAt(i).findViewById(R.id.ll_main).performClick();
            }
        }
        select.findViewById(R.id.submit_choose).performClick();
        host.returned(select);
        assertTrue(name + " on the list", texts(members).contains(name));
        list.findViewById(R.id.bund_ignore_btn).performClick();
        host.await("the list saved", list::isFinishing);
        host.returned(list);
    }

    /**
     * The account's circle privacy list of the kind (SETTYPE_UNLOOK_ME: who may not see its circle;
     * SETTYPE_UNLOOK_OTHER: whose circles it does not look at) names the others (or no longer),
     * saved from its phone.
     */
    private void keepFromCircle(String account, int kind, List<String> others, boolean keep) {
        assertTrue("the list saved", new ScheduleApi(host.app).addMyRefusesets(new DefaultResultListener(), account, kind,
                Collections.nCopies(others.size(), ForbitToSeeMyFriendCircleActivity.MYTYPE_FRIENDCIRCLE),
                Collections.nCopies(others.size(), keep ? 1 : 0), others));
    }

    /**
     * The account does not look at the circles of the others whose posts it sees (left by other
     * tests), the friend and itself left out, as the circle's page asks for them (one large page).
     */
    private void lookOnlyAt(String account, String friend) throws IOException, JSONException {
        JSONArray seen = new JSONObject(RestClient.putToMain("ifriendcircle/getAgoFriendCircleInfo", new JSONObject()
                .put("civetno", account).put("pagesize", 10000).put("pagenum", 1).toString())).getJSONObject("results").getJSONArray("dynamic");
        List<String> others = new ArrayList<>();
        for (int i = 0; i < seen.length(); i++) {
            String author = seen.getJSONObject(i).getString("civetno").split("@")[0];
            if (!others.contains(author) && !author.equals(friend) && !author.equals(account)) {
                others.add(author);
            }
        }
        keepFromCircle(account, UnLookOtherFriendCircleActivity.SETTYPE_UNLOOK_OTHER, others, true);
    }

    private View popupView(int id) {
        return shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Hugo's (or Gina's own, from another phone) post through the app's own upload, as his phone sends it. */
    private String post(String account, String words, File picture) {
        return post(host.app, account, words, picture);
    }

    /** The account posts the words (and picture) from its phone: the stand-in keeps the post; its id. */
    static String post(android.content.Context app, String account, String words, File picture) {
        ChatMessage post = new ChatMessage();
        post.setMessageId(account + "@localhost");
        post.setSenderAvatar(words);
        post.setSenderName("public");
        post.setGroupName("");
        post.setReply(UUID.randomUUID().toString());
        post.setAtUsers(new ArrayList<>(picture == null ? Arrays.<String>asList() : Arrays.asList(picture.getPath())));
        post.setReceivers(new ArrayList<>(Arrays.asList("image")));
        assertNotNull("posted", new TextApi(app).uploadFriendCircle(new DefaultResultListener(false), app, post));
        return post.getReply();
    }

    /** A picture file of the run (what the camera or the gallery hands the app), of the size given. */
    private File picture(String name, int width, int height) throws IOException {
        File file = new File(host.app.getExternalFilesDir(null), name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x3366cc);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Waits until the avatar shows laid out, drawn from a picture, not the placeholder. */
    private void awaitPicture(String what, ImageView avatar, int placeholder) {
        host.await(what, () -> AppHarness.showsPicture(avatar, placeholder));
    }

    /** The account signs out (more, account safety, log out) and another signs in on the login screen. */
    private SelranoMainActivity signOutAndIn(SelranoMainActivity main, String account, String password) {
        return signOutAndIn(host, main, account, password);
    }

    static SelranoMainActivity signOutAndIn(AppHarness host, SelranoMainActivity main, String account, String password) {
        LoginActivity login = signOut(host, main);
        AppHarness.type(login, account, password);
        login.findViewById(R.id.login_button).performClick();
        SelranoMainActivity next = host.follow(SelranoMainActivity.class);
        host.awaitSignedIn(account);
        return next;
    }

    /** The account signs out through the app (more, account safety, log out): the login screen. */
    static LoginActivity signOut(AppHarness host, SelranoMainActivity main) {
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.account_safe));
        host.followOver(main, SettingsAccountActivity.class).findViewById(R.id.logoutbtn).performClick();
        return host.follow(LoginActivity.class);
    }

    private FriendsCircleActivity openCircle() {
        FriendsCircleActivity circle = host.start(FriendsCircleActivity.class, new Intent(host.app, FriendsCircleActivity.class));
        awaitRefreshed(circle);
        return circle;
    }

    /** The refresh, and the page the list asks for once it shows its end, each finished. */
    private void awaitRefreshed(FriendsCircleActivity circle) {
        host.await("the circle refreshed", () -> !circle.refreshLayout.isRefreshing() && circle.refreshTask != null
                && circle.refreshTask.getStatus() == android.os.AsyncTask.Status.FINISHED && !circle.refreshLayout.isLoading());
    }

    /** The posts among words that the list lays out, in the order it lays them out (each scrolled to). */
    List<String> shown(ListView list, String... words) {
        List<String> shown = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = scrollTo(list, i);
            for (String w : words) {
                if (texts(row).contains(w) && row.getHeight() > 0) {
                    shown.add(w);
                }
            }
        }
        return shown;
    }

    /** The list scrolled to the position, and the row laid out there. */
    View scrollTo(ListView list, int position) {
        list.setSelection(position);
        host.advance(Duration.ofMillis(100));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Clicks the view that shows the text (or the clickable view holding it). */
    static void clickText(View root, String text) {
        List<View> views = new ArrayList<>(Collections.singletonList(root));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                while (!view.isClickable()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return;
            }
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    views.add(((ViewGroup) view).getChildAt(j));
                }
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** The laid-out row of the post with these words. */
    <T extends View> T row(ListView list, String words) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = scrollTo(list, i);
            if (texts(row).contains(words)) {
                return (T) row;
            }
        }
        throw new AssertionError("no row shows " + words);
    }

    /** The texts the shown views under root show. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        List<View> views = new ArrayList<>(Collections.singletonList(root));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    views.add(((ViewGroup) view).getChildAt(j));
                }
            }
        }
        return texts;
    }

    static String text(View root, int id) {
        View view = root == null ? null : root.findViewById(id);
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    /**
     * The mood grid (ShowMoodActivity) pulled down fetches the wall again, so Hugo's
     * mood posted after it opened shows.
     */
    @Test
    public void moodGridPulledDownShowsANewMood() {
        String first = "Hugo's first mood " + run, later = "Hugo's later mood " + run;
        postMood(HUGO, first);
        ShowMoodActivity grid = openMoodGridAsGina();
        GridView moods = grid.findViewById(R.id.mood_grid);
        host.await("the wall fetched", () -> texts(moods).contains(first));
        postMood(HUGO, later);

        View pull = grid.findViewById(R.id.mood_grid_refresh_view);
        long t = android.os.SystemClock.uptimeMillis();
        int x = pull.getWidth() / 2;
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 25; i++) {
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, 10 + 30 * i, 0));
        }
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600, android.view.MotionEvent.ACTION_UP, x, 760, 0));
        host.await("the later mood shown", () -> texts(moods).contains(later));
    }

    /** Gina signs in and opens the mood grid from the explore tab. */
    private ShowMoodActivity openMoodGridAsGina() {
        host.signIn(GINA, GINA_PASSWORD);
        SelranoFragmentViewPagerActivity pager = host.start(SelranoFragmentViewPagerActivity.class,
                new Intent(host.app, SelranoFragmentViewPagerActivity.class));
        pager.findViewById(R.id.main_tab_explore_layout).performClick();
        host.idle();
        clickText(pager.findViewById(R.id.explore_list), pager.getString(R.string.mood));
        return host.followOver(pager, ShowMoodActivity.class);
    }
}
