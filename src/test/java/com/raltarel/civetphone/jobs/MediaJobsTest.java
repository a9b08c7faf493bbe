package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.provider.MediaStore;
import android.nfc.NdefRecord;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.MoreFunctionActivity;
import com.raltarel.civetphone.app.ui.MusicCollectionActivity;
import com.raltarel.civetphone.app.ui.CollectionActivity;
import com.raltarel.civetphone.app.ui.PreShareActivity;
import com.raltarel.civetphone.app.ui.ShareActivity;
import com.raltarel.civetphone.app.ui.MyInfoSetActivity;
import com.raltarel.civetphone.app.ui.NFCActivity;
import com.raltarel.civetphone.app.ui.ScanNFCActivity;
import com.raltarel.civetphone.app.ui.WriteNFCActivity;

import com.artifex.ceo.RecordActivity;
import com.artifex.mupdf.MuPDFActivity;
import com.raltarel.civetphone.app.fragment.GameDetailFragmentActivity;
import com.raltarel.civetphone.app.fragment.SelranoFragmentViewPagerActivity;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.util.app.AppManager;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.AnalysisCodeActivity;
import com.raltarel.civetphone.app.ui.CameraActivity;
import com.raltarel.civetphone.app.ui.CameristActivity;
import com.raltarel.civetphone.app.ui.DownManagerActivity;
import com.raltarel.civetphone.app.ui.FriendsCircleActivity;
import com.raltarel.civetphone.app.ui.GameMainActivity;
import com.raltarel.civetphone.app.ui.ImageActivity;
import com.raltarel.civetphone.app.ui.PostWordPictureActivity;
import com.raltarel.civetphone.app.ui.SmallVideoActivity;
import com.raltarel.civetphone.app.ui.VideoRecordActivity;
import com.raltarel.civetphone.app.ui.FilterQrCodeActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceDetailImageActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceImageActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceInViewFlowActivity;
import com.raltarel.view.widget.ViewFlow;
import com.raltarel.civetphone.app.ui.ProductDetailActivity;
import com.raltarel.civetphone.app.ui.SettingsPersonalInfoActivity;
import com.raltarel.civetphone.app.ui.PicturesViewActivity;
import com.raltarel.civetphone.app.ui.ZBarActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.OpenFileByFormatActivity;
import com.raltarel.civetphone.model.bean.body.DocMessageBody;
import com.raltarel.civetphone.stub.ApiServer;

import androidx.recyclerview.widget.RecyclerView;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

import app.message.BaseMsg;
import app.message.MediaMsg;
import app.model2.ImageConfig;
import app.store.FriendCircleDao;
import app.message.NormalMessage;
import app.util.QrCodeUtil;
import app.ui.view.AlertDialogView;


/** The media jobs: camera and video, pickers and viewers, QR codes, NFC, music, downloads, documents. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceNfcTags.Connection.class, DeviceNfcTags.Content.class, DeviceCamera.class})
public class MediaJobsTest {

    static final String JUNO = "11703", JUNO_PASSWORD = "Civet11703";
    static final String KAI = "11704", KAI_PASSWORD = "Civet11704";
    static final String LENA = "11705", LENA_PASSWORD = "Civet11705";
    static final String MILO = "11706", MILO_PASSWORD = "Civet11706";
    static final String NORA = "11403", NORA_PASSWORD = "Civet11403";
    static final String OSKAR = "11707", OSKAR_PASSWORD = "Civet11707";
    static final String PIA = "11708", PIA_PASSWORD = "Civet11708";

    private final AppHarness host = new AppHarness();
    private XMPPConnection other;

    @After
    public void tearDown() throws XMPPException {
        if (other != null) {
            new OfflineMessageManager(other).deleteMessages();
            other.disconnect();
        }
        host.close();
    }

    /** Stores the file on the stand-in's file host as the sender's app uploads it; its name there. */
    static String upload(String name, byte[] data) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(ApiServer.start(0) + "ws/uploadfile").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return reply.substring(reply.indexOf("<filename>") + 10, reply.indexOf("</filename>"));
    }

    /** Signs in, has the other client send the body and opens that chat from the records. */
    private ChatActivity chatWith(String account, String password, String otherAccount, String otherPassword, BaseMsg body) throws XMPPException {
        SelranoMainActivity main = host.signIn(account, password);
        other = MapJobsTest.signInOther(otherAccount, otherPassword);
        Message message = new Message(account + "@localhost", Message.Type.chat);
        message.setBody(body.toXml());
        other.sendPacket(message);
        main.findViewById(MainTabConfig.getTabLayoutIds()[1]).performClick();
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("the chat listed", () -> records.getAdapter().getCount() > 0);
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        ChatActivity chat = host.followOver(main, ChatActivity.class);
        host.onTop(chat);
        return chat;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Kai sends Juno a PDF from the file host; the chat's document row opens
     * OpenFileByFormatActivity, which downloads it (kept encrypted on the device) and, opened,
     * hands the decrypted file to the PDF viewer, whose stand-in says plainly it cannot be shown.
     * The PDF's screen shows no Close. A picture sent as a file downloads the same way, is kept
     * under its name at its own size and opens in the picture viewer. An archive, which no viewer
     * takes, is said to be unsupported beside its name, and its Close closes the screen.
     */
    @Test
    public void documentOpenedByItsType() throws Exception {
        byte[] pdf = "%PDF-1.4 quarterly figures".getBytes(StandardCharsets.UTF_8);
        DocMessageBody doc = new DocMessageBody();
        doc.setUrl(upload("q3.pdf", pdf));
        doc.setTitle("Q3 report.pdf");
        doc.setFileSize(pdf.length);
        ChatActivity chat = chatWith(JUNO, JUNO_PASSWORD, KAI, KAI_PASSWORD, doc);
        ListView list = chat.findViewById(R.id.chat_list);
        host.await("the document shown", () -> MapJobsTest.shownTexts(list).contains("Q3 report.pdf"));

        for (View v : MapJobsTest.all(list)) {
            if (v.getId() == R.id.doc_layout) {
                v.performClick();
                break;
            }
        }
        OpenFileByFormatActivity file = host.followOver(chat, OpenFileByFormatActivity.class);
        assertEquals("Q3 report.pdf", text(file, R.id.file_name_tv));
        assertFalse("no Close on a document it opens", file.findViewById(R.id.close_btn).isShown());
        file.findViewById(R.id.down_load_btn).performClick();
        String open = file.getString(R.string.file_open);
        host.await("the file downloaded", () -> open.contentEquals(((TextView) file.findViewById(R.id.down_load_btn)).getText()));
        file.findViewById(R.id.down_load_btn).performClick();
        MuPDFActivity viewer = host.followOver(file, MuPDFActivity.class);
        assertEquals("%PDF-1.4 quarterly figures", new String(Files.readAllBytes(new File(viewer.getIntent().getStringExtra("filePath")).toPath()), StandardCharsets.UTF_8));
        assertTrue(ChatJobsTest.texts(viewer.getWindow().getDecorView()).get(0).startsWith("Cannot render this document here"));

        host.back(viewer);
        host.back(file);
        BufferedImage plan = new BufferedImage(120, 360, BufferedImage.TYPE_INT_RGB);
        plan.setRGB(30, 20, 0x3366cc);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        ImageIO.write(plan, "png", png);
        OpenFileByFormatActivity picture = sendFile(chat, "floor-map.png", png.toByteArray());
        host.tap(picture.findViewById(R.id.down_load_btn));
        host.await("the picture file downloaded", () -> open.contentEquals(((TextView) picture.findViewById(R.id.down_load_btn)).getText()));
        assertTrue("kept under its name", new File(selrano.config.AppConstant.externalFilesPath, ".SELRANO/downloadfile/floor-map.png").isFile());
        assertFalse("no part file left", new File(host.app.getFilesDir(), ".SELRANO/floor-map.png.tmp").exists());
        host.tap(picture.findViewById(R.id.down_load_btn));
        ImageActivity shown = host.followOver(picture, ImageActivity.class);
        SubsamplingScaleImageView zoomable = shown.findViewById(R.id.imageView);
        host.awaitDrawing("the picture shown", zoomable, () -> zoomable.isReady() && zoomable.getHeight() > 0);
        assertEquals(List.of(120, 360), List.of(zoomable.getSWidth(), zoomable.getSHeight()));
        assertEquals(0x3366cc, ImageIO.read(new File(shown.getIntent().getStringExtra("filePath"))).getRGB(30, 20) & 0xffffff);

        host.back(shown);
        host.back(picture);
        OpenFileByFormatActivity unsupported = sendFile(chat, "notes.rar", new byte[] {82, 97, 114, 33});
        String words = unsupported.getString(R.string.unsupport_file);
        assertTrue("the name and that no viewer takes it laid out", AppsJobsTest.inWindow(unsupported.findViewById(R.id.file_name_tv))
                && AppsJobsTest.all(unsupported.getWindow().getDecorView()).stream().anyMatch(v -> v instanceof TextView && words.contentEquals(((TextView) v).getText()) && AppsJobsTest.inWindow(v)));
        host.tap(unsupported.findViewById(R.id.close_btn));
        assertTrue(unsupported.isFinishing());
    }

    /** Kai sends the file to Juno in their open chat (uploaded first); Juno opens its row. */
    private OpenFileByFormatActivity sendFile(ChatActivity chat, String name, byte[] data) throws Exception {
        DocMessageBody doc = new DocMessageBody();
        doc.setUrl(upload(name, data));
        doc.setTitle(name);
        doc.setFileSize(data.length);
        Message message = new Message(JUNO + "@localhost", Message.Type.chat);
        message.setBody(doc.toXml());
        other.sendPacket(message);
        ListView list = chat.findViewById(R.id.chat_list);
        host.await(name + " shown", () -> MapJobsTest.shownTexts(list).contains(name));
        View last = null;
        for (View v : MapJobsTest.all(list)) {
            last = v.getId() == R.id.doc_layout ? v : last;
        }
        host.tap(last);
        return host.followOver(chat, OpenFileByFormatActivity.class);
    }

    /** A picture file of the run: a white square with a black one in its middle. */
    static File jpeg(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D pen = image.createGraphics();
        pen.fillRect(0, 0, 60, 40);
        pen.setColor(java.awt.Color.BLACK);
        pen.fillRect(20, 10, 20, 20);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * In Juno's chat with Kai the camera entry opens CameraActivity; the device's camera
     * sees the run's picture, the shot is previewed and, confirmed, comes back to the chat, which
     * shows it as a picture message; it is uploaded to the file host and reaches Kai's client.
     */
    @Test
    public void cameraPictureSentToTheChat() throws Exception {
        DeviceCamera.sees(jpeg("shot.jpg"));
        host.mediaStore();
        NormalMessage hello = new NormalMessage();
        hello.setText("Show me");
        ChatActivity chat = chatWith(JUNO, JUNO_PASSWORD, KAI, KAI_PASSWORD, hello);
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        MapJobsTest.function(host, chat, R.drawable.function_menu_camera);
        CameraActivity camera = host.followOver(chat, CameraActivity.class);
        camera.findViewById(R.id.capturePhoto).performClick();
        host.idle();
        assertTrue("the shot previewed", camera.findViewById(R.id.image).isShown() && camera.findViewById(R.id.okBtn).isShown());
        camera.findViewById(R.id.okBtn).performClick();
        assertTrue(camera.isFinishing());
        host.returned(camera);

        ListView list = chat.findViewById(R.id.chat_list);
        host.await("the picture shown in the chat", () -> MapJobsTest.all(list).stream().anyMatch(v -> v.getId() == R.id.msg_image && v.getHeight() > 0));
        MediaMsg shot = ChatJobsTest.media(host, inbox, BaseMsg.MsgType.image);
        assertTrue("the shot on the file host", ImageIO.read(new ByteArrayInputStream(ChatJobsTest.stored(shot.getUuid()))) != null);
    }

    /**
     * Video: from her friend circle's post button ("small video") Lena opens
     * VideoRecordActivity. A recording of nothing is refused and the screen closes; then the
     * device's camera films the run's clip, the recording is played back with its length, and sent
     * to the composer (PostWordPictureActivity), whose thumbnail plays it in SmallVideoActivity
     * (a tap on the video closes it); posted, it comes back to the circle, which uploads it to the
     * stand-in. Her friend Milo's circle then shows it, and tapped there it is downloaded from the
     * file host and played.
     */
    @Test
    @Config(shadows = {AppHarness.WorkQueue.class, DeviceCamera.Recorder.class})
    public void videoRecordedAndPostedToTheCircle() throws Exception {
        File clip = new File(host.app.getExternalFilesDir(null), "harbour.3gp");
        DeviceCamera.films(clip, null, 0); // no clip yet: the camera gets nothing on film
        FriendCircleJobsTest.post(host.app, MILO, "Milo's morning", null);
        SelranoMainActivity main = host.signIn(LENA, LENA_PASSWORD);
        FriendsCircleActivity circle = host.start(FriendsCircleActivity.class, new Intent(host.app, FriendsCircleActivity.class));
        host.await("the circle loaded", () -> !circle.refreshLayout.isRefreshing() && !circle.refreshLayout.isLoading()
                && circle.friendInfoList.stream().anyMatch(p -> "Milo's morning".equals(p.getSenderAvatar())));
        circle.findViewById(R.id.post_word_pic_btn).performClick();
        FriendCircleJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), circle.getString(R.string.small_video));
        VideoRecordActivity failed = host.followOver(circle, VideoRecordActivity.class);
        host.surfaceReady(failed.findViewById(R.id.surfaceview));
        failed.findViewById(R.id.start_recoder_btn).performClick();
        failed.findViewById(R.id.start_recoder_btn).performClick();
        FriendCircleJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), failed.getString(R.string.confirm));
        host.idle();
        assertTrue("nothing recorded: closed", failed.isFinishing() && !new File(failed.filePath).exists());
        host.returned(failed);

        Files.write(clip.toPath(), "3gp: the ferry leaves the harbour".getBytes(StandardCharsets.UTF_8));
        DeviceCamera.films(clip, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888), 4200);
        circle.findViewById(R.id.post_word_pic_btn).performClick();
        FriendCircleJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), circle.getString(R.string.small_video));
        VideoRecordActivity recorder = host.followOver(circle, VideoRecordActivity.class);
        host.surfaceReady(recorder.findViewById(R.id.surfaceview));
        recorder.findViewById(R.id.start_recoder_btn).performClick();
        assertTrue("recording", recorder.recording && recorder.findViewById(R.id.down_count_layout).isShown());
        recorder.findViewById(R.id.start_recoder_btn).performClick();
        host.await("the recording played back", () -> recorder.findViewById(R.id.play_video).isShown());
        assertEquals("0:04", text(recorder, R.id.duration_text));
        assertTrue(recorder.findViewById(R.id.confirmTextView).isShown());
        recorder.findViewById(R.id.confirmTextView).performClick();

        PostWordPictureActivity composer = host.followOver(recorder, PostWordPictureActivity.class);
        String video = composer.videoPath;
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(video).toPath()));
        composer.findViewById(R.id.image1).performClick();
        SmallVideoActivity player = host.followOver(composer, SmallVideoActivity.class);
        host.surfaceReady(player.findViewById(R.id.video_view));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.mediaPlayer).getState());
        host.tap(player.findViewById(R.id.activity_main));
        assertTrue("a tap on the video closes it", player.isFinishing());
        host.returned(player);
        ((EditText) composer.findViewById(R.id.editText1)).setText("Ferry at noon");
        composer.findViewById(R.id.bund_ignore_btn).performClick();
        host.returned(composer);
        host.returned(recorder);
        host.await("the video post uploaded", () -> circle.friendInfoList.stream()
                .anyMatch(p -> "Ferry at noon".equals(p.getSenderAvatar()) && p.getSendState() == 1 && p.getReceivers().contains("video")));

        // her friend Milo's circle shows the video; tapped, it downloads from the file host and plays
        host.back(circle);
        FriendCircleJobsTest.signOutAndIn(host, main, MILO, MILO_PASSWORD);
        FriendsCircleActivity friends = host.start(FriendsCircleActivity.class, new Intent(host.app, FriendsCircleActivity.class));
        View[] row = new View[1];
        host.await("her video laid out with its thumbnail", () -> (row[0] = rowShowing(friends.friendCircleListView, "Ferry at noon")) != null
                && row[0].findViewById(R.id.relative_video).isShown() && row[0].findViewById(R.id.relative_video).isEnabled());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4200, 0)); // the device's player reads the clip where it is kept
        row[0].findViewById(R.id.relative_video).performClick();
        SmallVideoActivity played = host.followOver(friends, SmallVideoActivity.class);
        host.await("the video downloaded", () -> played.findViewById(R.id.video_view).isShown());
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(played.videoPath).toPath()));
        host.surfaceReady(played.findViewById(R.id.video_view));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(played.mediaPlayer).getState());
    }

    /**
     * The small video's request for the camera and the microphone comes back empty (it
     * was interrupted): the circle opens no recorder.
     */
    @Test
    public void interruptedPermissionRequestOpensNoRecorder() {
        host.signIn(LENA, LENA_PASSWORD);
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        FriendsCircleActivity circle = host.start(FriendsCircleActivity.class, new Intent(host.app, FriendsCircleActivity.class));
        circle.findViewById(R.id.post_word_pic_btn).performClick();
        FriendCircleJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), circle.getString(R.string.small_video));
        ShadowActivity.PermissionsRequest asked = shadowOf(circle).getLastRequestedPermission();
        assertEquals(51, asked.requestCode);
        while (host.nextStarted() != null) {
            // screens started before the answer
        }
        circle.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        assertNull(host.nextStarted());
    }

    /**
     * Camerist photos: from her circle's cover Lena opens the photographers' gallery
     * (CameristActivity), which lays out the stand-in's cover pictures (a withdrawn one left out);
     * the one she sets as background in the picture viewer comes back to the circle as its cover,
     * shown from the file host and kept for the next opening.
     */
    @Test
    public void cameristPhotoBecomesTheCircleCover() {
        host.signIn(LENA, LENA_PASSWORD);
        FriendsCircleActivity circle = host.start(FriendsCircleActivity.class, new Intent(host.app, FriendsCircleActivity.class));
        circle.friendCircleListView.backgroundImage.performClick();
        FriendCircleJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), circle.getString(R.string.camerist_photo));
        CameristActivity gallery = host.followOver(circle, CameristActivity.class);
        GridView grid = gallery.findViewById(R.id.gridview);
        host.await("the gallery laid out", () -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2 && grid.getChildAt(1).getHeight() > 0);
        assertEquals(List.of("harbour-cover.png", "hills-cover.png"), List.of(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1)));

        grid.getChildAt(1).performClick();
        ImageActivity viewer = host.followOver(gallery, ImageActivity.class);
        host.tap(viewer.findViewById(R.id.background_btn));
        host.returned(viewer);
        host.returned(gallery);
        host.await("the cover shown", () -> circle.friendCircleListView.backgroundImage.getDrawable() != null);
        assertEquals("hills-cover.png", FriendCircleDao.getInstance(host.app).getBackground(circle.currentUserId).getPath());
    }

    /**
     * The picture viewer's save: Pia posts a picture (the app's upload); from her row in
     * Oskar's circle he opens her profile and her posts (PersonalDynamicActivity), whose picture
     * opens ImageActivity; the viewer downloads it from the file host, and its menu's save writes
     * it to the device's shared pictures (Pictures/Believe, as the media scanner is told) and says
     * so.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the saved picture's pixels are read
    public void friendsPictureSavedFromTheViewer() throws Exception {
        File pier = jpeg("pier.jpg");
        String words = "Pia's pier " + java.util.UUID.randomUUID();
        FriendCircleJobsTest.post(host.app, PIA, words, pier);
        host.signIn(OSKAR, OSKAR_PASSWORD);
        FriendsCircleActivity circle = host.start(FriendsCircleActivity.class, new Intent(host.app, FriendsCircleActivity.class));
        View[] row = new View[1];
        host.await("her post laid out with its picture", () -> (row[0] = rowShowing(circle.friendCircleListView, words)) != null
                && ((android.widget.ImageView) row[0].findViewById(R.id.circle_single_image)).getDrawable() != null);
        row[0].findViewById(R.id.usericon).performClick();
        com.raltarel.civetphone.app.ui.FriendInfoActivity profile = host.followOver(circle, com.raltarel.civetphone.app.ui.FriendInfoActivity.class);
        profile.findViewById(R.id.friend_album_layout).performClick();
        com.raltarel.civetphone.app.ui.PersonalDynamicActivity posts = host.followOver(profile, com.raltarel.civetphone.app.ui.PersonalDynamicActivity.class);
        host.await("her posts loaded", () -> !posts.refreshLayout.isRefreshing() && !posts.refreshLayout.isLoading()
                && (row[0] = rowShowing(posts.personalDynamicView, words)) != null);
        row[0].findViewById(R.id.layout_pic).performClick();
        ImageActivity viewer = host.followOver(posts, ImageActivity.class);
        host.await("the picture downloaded and shown", () -> viewer.actionMenuBtn.isShown() && viewer.actionMenuBtn.isEnabled());
        assertTrue("the pictures take the room", viewer.findViewById(R.id.pager).getHeight() > viewer.getWindow().getDecorView().getHeight() / 2);

        viewer.actionMenuBtn.performClick();
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_save_sdcard, 0);
        host.idle();
        assertEquals(viewer.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(host.app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).reduce((a, b) -> b).get();
        File saved = new File(scan.getData().getPath());
        assertEquals(new File(selrano.config.AppConstant.externalStoragePath, "Pictures/Believe"), saved.getParentFile());
        Bitmap picture = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        Bitmap posted = android.graphics.BitmapFactory.decodeFile(pier.getPath());
        assertEquals(List.of(60, 40, posted.getPixel(30, 20)), List.of(picture.getWidth(), picture.getHeight(), picture.getPixel(30, 20)));
    }

    /** The laid-out row of list that shows the words, or null. */
    static View rowShowing(ListView list, String words) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ChatJobsTest.texts(list.getChildAt(i)).contains(words) && list.getChildAt(i).getHeight() > 0) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The download manager (DownManagerActivity: nothing in the app opens it, since
     * GameMainActivity's topClickListener is attached to no view, so it is started from its
     * manifest entry) first says nothing is downloaded, and its cancel closes it; once Lena has
     * downloaded a game from the game zone's page, it lists the game as done, and its install
     * button hands the downloaded file to the installer.
     */
    @Test
    public void downloadsListedAndAFinishedOneOpens() throws IOException {
        host.signIn(LENA, LENA_PASSWORD);
        DownManagerActivity empty = host.start(DownManagerActivity.class, new Intent(host.app, DownManagerActivity.class));
        AlertDialogView notice = MallJobsTest.shownDialog();
        int[] message = new int[2], buttons = new int[2];
        notice.messageView.getLocationInWindow(message);
        notice.buttonLayout.getLocationInWindow(buttons);
        assertEquals("the buttons right under the notice", message[1] + notice.messageView.getHeight(), buttons[1]);
        FriendCircleJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), empty.getString(R.string.cancel));
        assertTrue("nothing downloaded: closed", empty.isFinishing());

        SelranoFragmentViewPagerActivity pager = host.start(SelranoFragmentViewPagerActivity.class,
                new Intent(host.app, SelranoFragmentViewPagerActivity.class));
        pager.findViewById(R.id.main_tab_explore_layout).performClick();
        host.idle();
        ((RecyclerView) pager.findViewById(R.id.explore_list)).findViewHolderForAdapterPosition(3).itemView.performClick();
        GameMainActivity zone = host.follow(GameMainActivity.class);
        ListView games = zone.findViewById(R.id.game_expand_list);
        host.await("the games listed", () -> AppsJobsTest.rows(games).contains("Harbour Chess"));
        for (int i = 0; i < games.getChildCount(); i++) {
            if (ChatJobsTest.texts(games.getChildAt(i)).contains("Harbour Chess")) {
                games.performItemClick(games.getChildAt(i), games.getPositionForView(games.getChildAt(i)), 0);
                break;
            }
        }
        GameDetailFragmentActivity detail = host.follow(GameDetailFragmentActivity.class);
        Button download = detail.findViewById(R.id.download_button);
        download.performClick();
        host.await("the game downloaded", () -> detail.getString(R.string.download_pause).equals(download.getText().toString()));

        DownManagerActivity downloads = host.start(DownManagerActivity.class, new Intent(host.app, DownManagerActivity.class));
        ListView list = downloads.findViewById(R.id.down_game_list);
        host.await("the download laid out", () -> list.getChildCount() == 1 && list.getChildAt(0).getHeight() > 0);
        String install = downloads.getString(R.string.install);
        assertEquals(List.of(install, "harbourchess.apk", install), ChatJobsTest.texts(list.getChildAt(0)));
        MapJobsTest.all(list.getChildAt(0)).stream().filter(v -> v instanceof Button).findFirst().get().performClick();
        Intent installer = host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("Placeholder package of Harbour Chess", new String(Files.readAllBytes(new File(AppManager.downloadDir, "harbourchess.apk").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Another app shares a video that the phone's player cannot read; Juno collects it from the
     * share sheet: the collection opens and uploads it, and then says the upload failed, as no
     * frame of it can be read for its picture.
     */
    @Test
    public void unreadableVideoSharedToTheCollection() throws Exception {
        File clip = File.createTempFile("ferry", ".mp4");
        clip.deleteOnExit();
        Files.write(clip.toPath(), "not a video".getBytes(StandardCharsets.UTF_8));
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(clip.getPath()), new IOException("unreadable"));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> // as a device's: a call its state refuses fails
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        host.signIn(JUNO, JUNO_PASSWORD);
        host.start(PreShareActivity.class, new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip))
                .setClass(host.app, PreShareActivity.class));
        ShareActivity sheet = host.follow(ShareActivity.class);
        host.tap(sheet.findViewById(R.id.collection));
        CollectionActivity collection = host.follow(CollectionActivity.class);
        String failed = collection.getString(R.string.uploadfile_faile);
        host.await("the upload said failed", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("the collection open", AppsJobsTest.inWindow(collection.findViewById(R.id.collection_listview)) && !collection.isFinishing());
    }

    /**
     * Recordings: the ink viewer's recording list (com.artifex.ceo.RecordActivity, which
     * nothing in the app opens, started from its manifest entry with the task's operations) lays
     * out each operator's recordings and this device's, as the recorder left them in their
     * folders; a tap plays one (the device's player), and in edit mode only this device's may be
     * deleted, after which the rest are numbered again.
     */
    @Test
    public void recordingsListedPlayedAndOneDeleted() throws IOException {
        File local = new File(host.app.getExternalFilesDir(null), ".Selrano/CEORecord/task7");
        File lenas = new File(host.app.getExternalFilesDir(null), ".Selrano/CEORecord_net/task7/" + LENA + "/103015");
        for (File recording : new File[] {new File(lenas, "a.amr"), new File(local, "b.amr"), new File(local, "c.amr")}) {
            recording.getParentFile().mkdirs();
            Files.write(recording.toPath(), "#!AMR voice".getBytes(StandardCharsets.UTF_8));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        List<android.media.MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Bundle operations = new Bundle();
        operations.putStringArrayList("users", new ArrayList<>(List.of(LENA)));
        operations.putStringArrayList("userNames", new ArrayList<>(List.of("Lena")));
        operations.putStringArrayList("operateTypes", new ArrayList<>(List.of("signed")));
        operations.putStringArrayList("operateTimes", new ArrayList<>(List.of("10:30:15")));
        RecordActivity records = host.start(RecordActivity.class, new Intent(host.app, RecordActivity.class)
                .putExtra("intentBundle", operations).putExtra("taskid", "task7"));
        ListView list = records.findViewById(R.id.list_view);
        String voice = records.getString(R.string.voice), mine = records.getString(R.string.local_record_voice);
        host.await("both rows laid out", () -> list.getChildCount() == 2 && list.getChildAt(1).getHeight() > 0);
        assertEquals(List.of("Lena signed 10:30:15", voice + 1), ChatJobsTest.texts(list.getChildAt(0)));
        assertEquals(List.of(mine, voice + 1, voice + 2), ChatJobsTest.texts(list.getChildAt(1)));

        FriendCircleJobsTest.clickText(list.getChildAt(0), voice + 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        FriendCircleJobsTest.clickText(records.getWindow().getDecorView(), records.getString(R.string.edit));
        host.idle();
        assertFalse("the operator's are kept", list.getChildAt(0).findViewById(R.id.delete).isShown());
        FriendCircleJobsTest.clickText(list.getChildAt(1), voice + 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(1, local.list().length);
        assertEquals(List.of(mine, voice + 1, "Delete"), ChatJobsTest.texts(list.getChildAt(1)));
    }

    /**
     * The user leaves the recordings (Home: the system stops the screen) after playing one and
     * comes back to the same screen: a tap on the recording plays it again.
     */
    @Test
    public void recordingPlaysAfterTheScreenComesBack() throws IOException {
        File recording = new File(host.app.getExternalFilesDir(null), ".Selrano/CEORecord/task8/b.amr");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), "#!AMR voice".getBytes(StandardCharsets.UTF_8));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        List<android.media.MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> { // as a device's: a call its state refuses fails
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        Bundle operations = new Bundle();
        for (String key : new String[] {"users", "userNames", "operateTypes", "operateTimes"}) {
            operations.putStringArrayList(key, new ArrayList<>());
        }
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class, new Intent(host.app, RecordActivity.class)
                .putExtra("intentBundle", operations).putExtra("taskid", "task8")).setup();
        ListView list = screen.get().findViewById(R.id.list_view);
        String voice = screen.get().getString(R.string.voice);
        host.await("the recording laid out", () -> list.getChildCount() == 1 && list.getChildAt(0).getHeight() > 0);
        FriendCircleJobsTest.clickText(list.getChildAt(0), voice + 1);
        screen.pause().stop(); // the user leaves
        screen.restart().resume(); // and comes back
        host.idle();
        FriendCircleJobsTest.clickText(list.getChildAt(0), voice + 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
        screen.pause().stop().destroy();
    }

    /**
     * From her personal file's QR card Juno opens the scanner, and from there the album
     * (ZBarActivity's picture entry: the picker lists only pictures) and its camera tile. A shot
     * of a plain picture holds no code and the album says so; a shot of the mall's code for the
     * mug opens the mug's page. Read from a link that opened FilterQrCodeActivity, a text that is
     * no link is shown as it is by AnalysisCodeActivity.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures' pixels are read
    public void qrCodeInAPictureOpensItsTarget() throws Exception {
        DeviceCamera.sees(jpeg("plain.jpg"));
        host.addMedia(jpeg("harbour.jpg"), false);
        host.addMedia(jpeg("clip.mp4"), true);
        MultiChoiceAllSdcardImageAndVideoActivity album = openScannerAlbum();

        shootFromAlbum(album);
        String none = album.getString(R.string.no_QR_code_picture);
        host.await("no code found", () -> none.equals(ShadowToast.getTextOfLatestToast()));

        File code = new File(host.app.getExternalFilesDir(null), "mug-code.jpg");
        try (OutputStream out = new FileOutputStream(code)) {
            QrCodeUtil.createProductQrCode("101").compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        DeviceCamera.sees(code);
        shootFromAlbum(album);
        ProductDetailActivity mug = host.follow(ProductDetailActivity.class);
        host.await("the mug shown", () -> "Civet mug".contentEquals(mug.goodsTitleTv.getText()));

        host.start(FilterQrCodeActivity.class, new Intent(host.app, FilterQrCodeActivity.class).setData(Uri.parse("Gate 7, Hall B")));
        AnalysisCodeActivity result = host.follow(AnalysisCodeActivity.class);
        assertEquals("Gate 7, Hall B", text(result, R.id.code_result));
    }

    /**
     * In the album opened from the scanner, Juno's shot of a web sign-in code the server no
     * longer knows is refused and the album stays open; her next shot, of a plain picture, is said
     * to hold no code, not taken for the code before it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures' pixels are read
    public void plainPictureAfterACodeHoldsNoCode() throws Exception {
        File code = new File(host.app.getExternalFilesDir(null), "gone-code.jpg");
        try (OutputStream out = new FileOutputStream(code)) {
            QrCodeUtil.encodeBitmap(ApiServer.start(0) + "web/SelranoWeb/getqrcode?uuid=gone", android.graphics.Color.BLACK)
                    .compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        DeviceCamera.sees(code);
        host.addMedia(jpeg("harbour.jpg"), false);
        MultiChoiceAllSdcardImageAndVideoActivity album = openScannerAlbum();
        for (File shot : new File[] {code, jpeg("plain.jpg")}) {
            DeviceCamera.sees(shot);
            shootFromAlbum(album);
            String said = album.getString(shot == code ? R.string.io_exception : R.string.no_QR_code_picture);
            host.await(said, () -> said.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(album.isFinishing());
        }
    }

    /** The album opened from the scanner's picture button: the camera tile and the device's picture laid out. */
    private MultiChoiceAllSdcardImageAndVideoActivity openScannerAlbum() {
        ZBarActivity scanner = openScanner();
        host.tap(scanner.findViewById(R.id.zbr_Tag));
        MultiChoiceAllSdcardImageAndVideoActivity album = host.followOver(scanner, MultiChoiceAllSdcardImageAndVideoActivity.class);
        GridView grid = album.findViewById(R.id.lvImage_detail_list);
        host.await("the camera tile and the picture laid out", () -> grid.getChildCount() == 2 && grid.getChildAt(1).getHeight() > 0);
        return album;
    }

    /** A shot from the album's camera tile, of what the device's camera sees. */
    private void shootFromAlbum(MultiChoiceAllSdcardImageAndVideoActivity album) {
        GridView grid = album.findViewById(R.id.lvImage_detail_list);
        host.tap(grid.getChildAt(0).findViewById(R.id.item_ImgImageInfo));
        CameraActivity camera = host.followOver(album, CameraActivity.class);
        camera.findViewById(R.id.capturePhoto).performClick();
        host.idle();
        camera.findViewById(R.id.okBtn).performClick();
        host.returned(camera);
    }

    /** Juno signs in and opens the scanner from her personal file's QR card. */
    private ZBarActivity openScanner() {
        SelranoMainActivity main = host.signIn(JUNO, JUNO_PASSWORD);
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.personal_file));
        SettingsPersonalInfoActivity info = host.followOver(main, SettingsPersonalInfoActivity.class);
        host.app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE); // the scanner plays no beep
        info.findViewById(R.id.show_qrcode).performClick();
        android.app.Dialog card = ShadowDialog.getLatestDialog();
        host.await("her code shown", () -> card.findViewById(R.id.qrcode_img).getBackground() != null);
        host.tap(card.findViewById(R.id.scan_qrcode));
        return host.followOver(info, ZBarActivity.class);
    }

    /**
     * The live scan: the scanner's camera preview hands its frames to the code reader (its
     * light entry turns the torch on). While the camera sees a plain picture nothing opens; held
     * before a code (a fixed text, so that every run sees the same code), the scanner opens its
     * target, which shows the text.
     */
    @Test
    public void qrCodeScannedLiveOpensItsTarget() throws Exception {
        DeviceCamera.sees(jpeg("plain.jpg"));
        ZBarActivity scanner = openScanner();
        ViewGroup preview = scanner.findViewById(R.id.zxing_barcode_surface);
        host.await("the preview laid out", () -> preview.getChildCount() > 0 && preview.getChildAt(0).getHeight() > 0
                && ((com.journeyapps.barcodescanner.BarcodeView) preview).getPreviewFramingRect() != null);
        host.textureReady((android.view.TextureView) preview.getChildAt(0));
        host.tap(scanner.findViewById(R.id.light));
        assertEquals(scanner.getString(R.string.light_off), text(scanner, R.id.tv_light));
        int seen = DeviceCamera.framesHanded;
        host.await("frames of the plain picture read", () -> DeviceCamera.framesHanded > seen + 10);
        assertEquals(null, host.nextStarted());

        File code = new File(host.app.getExternalFilesDir(null), "gate.png");
        BufferedImage picture = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode("Gate 7, Hall B",
                com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                boolean dark = x >= 150 && x < 450 && y >= 150 && y < 450 && m.get(x - 150, y - 150);
                picture.setRGB(x, y, dark ? 0 : 0xffffff);
            }
        }
        ImageIO.write(picture, "png", code);
        DeviceCamera.sees(code);
        AnalysisCodeActivity result = host.follow(AnalysisCodeActivity.class);
        assertEquals("Gate 7, Hall B", text(result, R.id.code_result));
    }

    /** The laid-out tile of the picture in a picker's grid. */
    private static View tile(GridView grid, File picture, int thumb, Function<View, String> path) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (picture.getPath().equals(path.apply(tile.findViewById(thumb))) && tile.getHeight() > 0) {
                return tile;
            }
        }
        return null;
    }

    /**
     * The pickers outside the chat. Nothing in the app opens MultiChoiceAllSdcardImageActivity,
     * nor MultiChoiceImageActivity (RegisterActivity's listener that would is attached to no view):
     * each is started from its manifest entry with the extras it reads. The album lists the camera
     * tile and the run's pictures (not its video); Nora checks one, opens the other in the preview
     * (MultiChoiceInViewFlowActivity) and checks it there, and the preview's confirm hands both back
     * to the album's caller. The folder list shows their folder and opens its two pictures in
     * MultiChoiceDetailImageActivity, whose picture opens the preview; a picture checked there
     * closes the folder's grid, and the folder list's confirm closes it: neither sets a result
     * unless the album is open below them, as the code has it.
     */
    @Test
    public void picturesChosenInThePickersComeBack() throws Exception {
        File harbour = jpeg("harbour.jpg"), pier = jpeg("pier.jpg");
        host.addMedia(harbour, false);
        host.addMedia(pier, false);
        host.addMedia(jpeg("clip.mp4"), true);
        host.signIn(NORA, NORA_PASSWORD);
        MultiChoiceAllSdcardImageActivity album = host.start(MultiChoiceAllSdcardImageActivity.class,
                new Intent(host.app, MultiChoiceAllSdcardImageActivity.class).putExtra("limitsize", 9).putExtra("from", "friendsCircle"));
        GridView grid = album.findViewById(R.id.lvImage_detail_list);
        Function<View, String> tagged = thumb -> String.valueOf(((Map<?, ?>) thumb.getTag(R.id.glide_image_tag)).get("imagePath"));
        host.await("the camera tile and the two pictures laid out", () -> grid.getChildCount() == 3
                && tile(grid, harbour, R.id.item_ImgImageInfo, tagged) != null && tile(grid, pier, R.id.item_ImgImageInfo, tagged) != null);
        tile(grid, harbour, R.id.item_ImgImageInfo, tagged).findViewById(R.id.check_layout).performClick();
        assertEquals("1", text(album, R.id.pic_select_count));
        tile(grid, pier, R.id.item_ImgImageInfo, tagged).findViewById(R.id.item_ImgImageInfo).performClick();
        MultiChoiceInViewFlowActivity preview = host.followOver(album, MultiChoiceInViewFlowActivity.class);
        host.focus(preview);
        ViewFlow flow = preview.findViewById(R.id.view_flow);
        host.await("the picture previewed", () -> flow.getSelectedView() != null && flow.getSelectedView().getHeight() > 0);
        assertEquals(pier.getPath(), flow.getAdapter().getItem(flow.getSelectedItemPosition()));
        ((ViewGroup) flow.getSelectedView()).getChildAt(1).performClick();
        assertEquals("one Send", 1, ChatJobsTest.texts(preview.getWindow().getDecorView()).stream().filter("Send"::equals).count());
        assertFalse("no original-picture option", preview.findViewById(R.id.checkImage).isShown());
        host.tap(preview.findViewById(R.id.confirmPicBtn));
        assertTrue(preview.isFinishing() && album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(List.of(harbour.getPath(), pier.getPath()), shadowOf(album).getResultIntent().getStringArrayListExtra("image"));
        host.returned(preview);

        try {
            MultiChoiceImageActivity folders = host.start(MultiChoiceImageActivity.class,
                    new Intent(host.app, MultiChoiceImageActivity.class).putExtra("limitsize", 1).putExtra("from", "chat"));
            ListView list = folders.findViewById(R.id.lvImageList);
            host.await("the folder laid out", () -> list.getChildCount() == 1 && list.getChildAt(0).getHeight() > 0);
            assertEquals(List.of(harbour.getParentFile().getName()), ChatJobsTest.texts(list.getChildAt(0)));
            list.performItemClick(list.getChildAt(0), 0, 0);
            MultiChoiceDetailImageActivity folder = host.followOver(folders, MultiChoiceDetailImageActivity.class);
            GridView pictures = folder.findViewById(R.id.lvImage_detail_list);
            Function<View, String> cover = thumb -> ((ImageConfig) thumb.getTag()).getCover();
            host.await("the folder's pictures laid out", () -> pictures.getChildCount() == 2
                    && tile(pictures, harbour, R.id.item_ImgImageInfo, cover) != null && tile(pictures, pier, R.id.item_ImgImageInfo, cover) != null);
            tile(pictures, pier, R.id.item_ImgImageInfo, cover).findViewById(R.id.check_layout).performClick();
            assertEquals("1", text(folder, R.id.pic_select_count));
            tile(pictures, pier, R.id.item_ImgImageInfo, cover).findViewById(R.id.item_ImgImageInfo).performClick();
            MultiChoiceInViewFlowActivity shown = host.followOver(folder, MultiChoiceInViewFlowActivity.class);
            host.focus(shown);
            ViewFlow pages = shown.findViewById(R.id.view_flow);
            host.await("the picture previewed", () -> pages.getSelectedView() != null && pages.getSelectedView().getHeight() > 0);
            assertEquals(pier.getPath(), pages.getAdapter().getItem(pages.getSelectedItemPosition()));
            host.back(shown);
            folder.findViewById(R.id.confirmPicBtn).performClick();
            assertTrue(folder.isFinishing());
            host.returned(folder);
            folders.findViewById(R.id.confirmPicBtn).performClick();
            assertTrue(folders.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(folders).getResultCode());
        } finally {
            MultiChoiceAllSdcardImageAndVideoActivity.selectCount.clear(); // the picks end with the app's process
        }
    }


    /**
     * A picture lying in the storage's root folder. The folder list
     * (MultiChoiceImageActivity) shows the root folder beside the pictures' folder; the pictures'
     * folder (MultiChoiceDetailImageActivity) holds only its own picture, and the root folder
     * holds the root's picture.
     */
    @Test
    public void rootPictureShownOnlyInTheRootFolder() throws Exception {
        File harbour = jpeg("harbour.jpg"), top = new File(selrano.config.AppConstant.externalStoragePath, "top.jpg");
        top.getParentFile().mkdirs();
        Files.copy(jpeg("top.jpg").toPath(), top.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        host.addMedia(harbour, false);
        host.addMedia(top, false);
        host.signIn(NORA, NORA_PASSWORD);
        MultiChoiceImageActivity folders = host.start(MultiChoiceImageActivity.class,
                new Intent(host.app, MultiChoiceImageActivity.class).putExtra("limitsize", 1).putExtra("from", "chat"));
        ListView list = folders.findViewById(R.id.lvImageList);
        String rootLabel = folders.getString(R.string.root_directory);
        for (String name : List.of(harbour.getParentFile().getName(), rootLabel)) {
            host.await("both folders laid out", () -> list.getChildCount() == 2 && list.getChildAt(1).getHeight() > 0);
            int at = ChatJobsTest.texts(list.getChildAt(0)).contains(name) ? 0 : 1;
            assertTrue(name, ChatJobsTest.texts(list.getChildAt(at)).contains(name));
            list.performItemClick(list.getChildAt(at), at, 0);
            MultiChoiceDetailImageActivity folder = host.followOver(folders, MultiChoiceDetailImageActivity.class);
            GridView pictures = folder.findViewById(R.id.lvImage_detail_list);
            File own = name.equals(rootLabel) ? top : harbour;
            Function<View, String> cover = thumb -> ((ImageConfig) thumb.getTag()).getCover();
            host.await("the folder's picture laid out", () -> pictures.getChildCount() > 0
                    && tile(pictures, own, R.id.item_ImgImageInfo, cover) != null);
            assertEquals(name, 1, pictures.getAdapter().getCount());
            host.back(folder);
        }
    }


    /**
     * The viewers. Nora's personal file (SettingsPersonalInfoActivity) takes a picture from
     * the album as her head picture; the system's crop screen hands it back as the square it is
     * asked for, it is uploaded to the stand-in, and, the phone turned sideways, her head picture
     * opens PicturesViewActivity, which shows all of it in the window from the file host (the code
     * gives that viewer no save). She signs out and Pia, a friend outside her organisation, signs
     * in: Nora's text shows her picture in Pia's chats tab and in the chat, not the placeholder.
     */
    @Test
    public void headPictureUploadedAndViewed() throws Exception {
        File face = jpeg("face.jpg");
        host.addMedia(face, false);
        SelranoMainActivity main = host.signIn(NORA, NORA_PASSWORD);
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.personal_file));
        SettingsPersonalInfoActivity info = host.followOver(main, SettingsPersonalInfoActivity.class);
        host.tap(info.findViewById(R.id.personal_file));
        MultiChoiceAllSdcardImageAndVideoActivity album = host.followOver(info, MultiChoiceAllSdcardImageAndVideoActivity.class);
        GridView grid = album.findViewById(R.id.lvImage_detail_list);
        host.await("the picture laid out", () -> grid.getChildCount() == 2 && grid.getChildAt(1).getHeight() > 0);
        grid.getChildAt(1).findViewById(R.id.check_layout).performClick();
        album.findViewById(R.id.confirmPicBtn).performClick();
        host.returned(album);
        Intent crop = host.nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        BufferedImage square = new BufferedImage(crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), BufferedImage.TYPE_INT_RGB);
        square.createGraphics().drawImage(ImageIO.read(face).getSubimage(10, 0, 40, 40), 0, 0, square.getWidth(), square.getHeight(), null);
        ImageIO.write(square, "png", new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())); // the system's crop screen writes the square where it is asked to
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        host.await("the head picture uploaded", () -> info.vCardInfo.getHeadType() != null && !info.vCardInfo.getHeadType().isEmpty());
        RuntimeEnvironment.setQualifiers("+land"); // the phone turned sideways: the square is taller than the room below the title row
        info.findViewById(R.id.personal_head).performClick();
        PicturesViewActivity head = host.followOver(info, PicturesViewActivity.class);
        SubsamplingScaleImageView picture = head.imageView;
        host.awaitDrawing("the head picture shown and drawn", picture, () -> picture.isReady()
                && !head.headImage.isShown() && !picture.isLayoutRequested() && !picture.isDirty());
        assertEquals(square.getWidth(), picture.getSWidth());
        AppHarness.assertPictureWhole(picture, head.getWindow().getDecorView());

        // Pia, a friend outside her organisation, signs in on the phone: Nora's chats row and her row in the chat show her picture
        RuntimeEnvironment.setQualifiers("+port"); // the phone upright again
        host.back(head);
        host.back(info);
        main = FriendCircleJobsTest.signOutAndIn(host, main, PIA, PIA_PASSWORD);
        other = MapJobsTest.signInOther(NORA, NORA_PASSWORD);
        ChatSettingJobsTest.send(other, PIA, "Hi Pia");
        host.tap(main.findViewById(MainTabConfig.getTabLayoutIds()[1]));
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("her chat listed with her picture, not the placeholder", () -> ChatSettingJobsTest.shownRows(records).contains("Hi Pia")
                && AppHarness.showsPicture(records.getChildAt(0).findViewById(R.id.head_icon), R.drawable.pin_person_nophoto_74));
        records.performItemClick(records.getChildAt(0), 0, 0);
        ListView rows = host.followOver(main, ChatActivity.class).findViewById(R.id.chat_list);
        host.await("her picture beside her text, not the placeholder", () -> ChatSettingJobsTest.shownRows(rows).contains("Hi Pia")
                && AppHarness.showsPicture(((ViewGroup) ChatJobsTest.bubble(rows, "Hi Pia").getParent().getParent()).getChildAt(1), R.drawable.pin_person_nophoto_74));
    }

    /**
     * From the profile page (MyInfoSetActivity) Juno opens the music ranking; the shared
     * songs come from the stand-in most collected first, each row laid out with its rank, title
     * and whether the sharer is her friend, with no offline picture or words beside them.
     */
    @Test
    public void musicRankingListed() {
        host.signIn(JUNO, JUNO_PASSWORD);
        MyInfoSetActivity me = host.start(MyInfoSetActivity.class, new Intent(host.app, MyInfoSetActivity.class));
        me.findViewById(R.id.mymusiccollection_layout).performClick();
        MusicCollectionActivity music = host.followOver(me, MusicCollectionActivity.class);
        ListView list = music.findViewById(R.id.musicCollect_listView);
        host.await("the ranking laid out", () -> list.getChildCount() == 3 && list.getChildAt(2).getHeight() > 0);
        String friend = music.getString(R.string.my_friend);
        assertEquals(List.of("1", "Harbour Lights", friend), ChatJobsTest.texts(list.getChildAt(0)));
        assertEquals(List.of("2", "Old Town Rain", ""), ChatJobsTest.texts(list.getChildAt(1)));
        assertEquals("Night Ferry", ChatJobsTest.texts(list.getChildAt(2)).get(1));
        List<String> shown = ChatJobsTest.texts(music.getWindow().getDecorView());
        assertFalse("no offline words above the songs", shown.contains(music.getString(R.string.no_internet_connection))
                || shown.contains(music.getString(R.string.later_try_again)) || music.findViewById(R.id.empty_image).isShown());
    }

    /**
     * From the NFC page Juno reads a tag that holds a phone number, not a text: the read
     * is reported failed and the NFC page shows no text.
     */
    @Test
    public void nfcTagWithoutTextReadAsFailed() {
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true); // the phone has NFC
        host.signIn(JUNO, JUNO_PASSWORD);
        MoreFunctionActivity more = host.start(MoreFunctionActivity.class, new Intent(host.app, MoreFunctionActivity.class));
        more.findViewById(R.id.rl_nfc).performClick();
        NFCActivity nfc = host.followOver(more, NFCActivity.class);
        android.nfc.Tag tag = DeviceNfcTags.tag(new byte[] {4, 17, 3, 2}, new NdefMessage(NdefRecord.createUri("tel:112")));

        nfc.findViewById(R.id.nfc_read).performClick();
        ScanNFCActivity scan = host.followOver(nfc, ScanNFCActivity.class);
        host.newIntent(scan, DeviceNfcTags.discovered(tag));
        assertEquals("读取失败", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        host.returned(scan);
        assertEquals("", text(nfc, R.id.nfc_result));
    }

    /**
     * From the more functions page's NFC entry, Juno writes a text to a tag held to the
     * phone (an empty text is refused and nothing is written), then reads the same tag: the NFC
     * page shows the write's outcome and then the tag's text.
     */
    @Test
    public void nfcTagWrittenAndRead() {
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true); // the phone has NFC
        host.signIn(JUNO, JUNO_PASSWORD);
        MoreFunctionActivity more = host.start(MoreFunctionActivity.class, new Intent(host.app, MoreFunctionActivity.class));
        more.findViewById(R.id.rl_nfc).performClick();
        NFCActivity nfc = host.followOver(more, NFCActivity.class);
        android.nfc.Tag tag = DeviceNfcTags.tag(new byte[] {4, 17, 3, 1}, new NdefMessage(NdefRecord.createUri("https://example.com/old")));

        nfc.findViewById(R.id.nfc_write).performClick();
        WriteNFCActivity write = host.followOver(nfc, WriteNFCActivity.class);
        host.newIntent(write, DeviceNfcTags.discovered(tag));
        assertEquals("写入信息不能为空，请输入！", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        ((EditText) write.findViewById(R.id.et_write)).setText("Gate 7 badge");
        host.newIntent(write, DeviceNfcTags.discovered(tag));
        assertTrue(write.isFinishing());
        host.returned(write);
        assertEquals("写入成功", text(nfc, R.id.nfc_result));

        nfc.findViewById(R.id.nfc_read).performClick();
        ScanNFCActivity scan = host.followOver(nfc, ScanNFCActivity.class);
        host.newIntent(scan, DeviceNfcTags.discovered(tag));
        assertTrue(scan.isFinishing());
        host.returned(scan);
        assertEquals("Gate 7 badge", text(nfc, R.id.nfc_result));
    }
}
