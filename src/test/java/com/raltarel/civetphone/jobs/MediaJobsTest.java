package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.MoreFunctionActivity;
import com.raltarel.civetphone.app.ui.MusicCollectionActivity;
import com.raltarel.civetphone.app.ui.MyInfoSetActivity;
import com.raltarel.civetphone.app.ui.NFCActivity;
import com.raltarel.civetphone.app.ui.ScanNFCActivity;
import com.raltarel.civetphone.app.ui.WriteNFCActivity;

import com.artifex.mupdf.MuPDFActivity;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.AnalysisCodeActivity;
import com.raltarel.civetphone.app.ui.CameraActivity;
import com.raltarel.civetphone.app.ui.FilterQrCodeActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;
import com.raltarel.civetphone.app.ui.ProductDetailActivity;
import com.raltarel.civetphone.app.ui.SettingsPersonalInfoActivity;
import com.raltarel.civetphone.app.ui.ZBarActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.OpenFileByFormatActivity;
import com.raltarel.civetphone.model.bean.body.DocMessageBody;
import com.raltarel.civetphone.stub.ApiServer;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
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
import java.util.List;

import javax.imageio.ImageIO;

import app.message.BaseMsg;
import app.message.MediaMsg;
import app.message.NormalMessage;
import app.util.QrCodeUtil;


/** The media jobs: camera and video, pickers and viewers, QR codes, NFC, music, downloads, documents. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceNfcTags.Connection.class, DeviceNfcTags.Content.class, DeviceCamera.class})
public class MediaJobsTest {

    static final String JUNO = "11703", JUNO_PASSWORD = "Civet11703";
    static final String KAI = "11704", KAI_PASSWORD = "Civet11704";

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
     * Job 11: Kai sends Juno a PDF from the file host; the chat's document row opens
     * OpenFileByFormatActivity, which downloads it (kept encrypted on the device) and, opened,
     * hands the decrypted file to the PDF viewer, whose stand-in says plainly it cannot be shown.
     * An archive, which no viewer takes, is said to be unsupported and the screen closes.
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
        file.findViewById(R.id.down_load_btn).performClick();
        String open = file.getString(R.string.file_open);
        host.await("the file downloaded", () -> open.contentEquals(((TextView) file.findViewById(R.id.down_load_btn)).getText()));
        file.findViewById(R.id.down_load_btn).performClick();
        MuPDFActivity viewer = host.followOver(file, MuPDFActivity.class);
        assertEquals("%PDF-1.4 quarterly figures", new String(Files.readAllBytes(new File(viewer.getIntent().getStringExtra("filePath")).toPath()), StandardCharsets.UTF_8));
        assertTrue(ChatJobsTest.texts(viewer.getWindow().getDecorView()).get(0).startsWith("Cannot render this document here"));

        host.back(viewer);
        host.back(file);
        DocMessageBody archive = new DocMessageBody();
        archive.setUrl(upload("notes.rar", new byte[] {82, 97, 114, 33}));
        archive.setTitle("notes.rar");
        archive.setFileSize(4);
        Message message = new Message(JUNO + "@localhost", Message.Type.chat);
        message.setBody(archive.toXml());
        other.sendPacket(message);
        host.await("the archive shown", () -> MapJobsTest.shownTexts(list).contains("notes.rar"));
        View last = null;
        for (View v : MapJobsTest.all(list)) {
            last = v.getId() == R.id.doc_layout ? v : last;
        }
        last.performClick();
        OpenFileByFormatActivity unsupported = host.followOver(chat, OpenFileByFormatActivity.class);
        assertTrue("no viewer takes it", unsupported.findViewById(R.id.unsupport_layout).isShown());
        unsupported.findViewById(R.id.close_btn).performClick();
        assertTrue(unsupported.isFinishing());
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
     * Job 5: in Juno's chat with Kai the camera entry opens CameraActivity; the device's camera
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
     * Job 7: from her personal file's QR card Juno opens the scanner, and from there the album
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
        SelranoMainActivity main = host.signIn(JUNO, JUNO_PASSWORD);
        main.findViewById(R.id.menu_more_layout).performClick();
        main.fragments[4].getView().findViewById(R.id.personal_file).performClick();
        SettingsPersonalInfoActivity info = host.followOver(main, SettingsPersonalInfoActivity.class);
        host.app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE); // the scanner plays no beep
        info.findViewById(R.id.show_qrcode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.scan_qrcode).performClick();
        ZBarActivity scanner = host.followOver(info, ZBarActivity.class);
        scanner.findViewById(R.id.zbr_Tag).performClick();
        MultiChoiceAllSdcardImageAndVideoActivity album = host.followOver(scanner, MultiChoiceAllSdcardImageAndVideoActivity.class);
        GridView grid = album.findViewById(R.id.lvImage_detail_list);
        host.await("the camera tile and the picture laid out", () -> grid.getChildCount() == 2 && grid.getChildAt(1).getHeight() > 0);

        grid.getChildAt(0).findViewById(R.id.item_ImgImageInfo).performClick();
        CameraActivity camera = host.followOver(album, CameraActivity.class);
        camera.findViewById(R.id.capturePhoto).performClick();
        host.idle();
        camera.findViewById(R.id.okBtn).performClick();
        host.returned(camera);
        String none = album.getString(R.string.no_QR_code_picture);
        host.await("no code found", () -> none.equals(ShadowToast.getTextOfLatestToast()));

        File code = new File(host.app.getExternalFilesDir(null), "mug-code.jpg");
        try (OutputStream out = new FileOutputStream(code)) {
            QrCodeUtil.createProductQrCode("101").compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        DeviceCamera.sees(code);
        grid.getChildAt(0).findViewById(R.id.item_ImgImageInfo).performClick();
        camera = host.followOver(album, CameraActivity.class);
        camera.findViewById(R.id.capturePhoto).performClick();
        host.idle();
        camera.findViewById(R.id.okBtn).performClick();
        host.returned(camera);
        ProductDetailActivity mug = host.follow(ProductDetailActivity.class);
        host.await("the mug shown", () -> "Civet mug".contentEquals(mug.goodsTitleTv.getText()));

        host.start(FilterQrCodeActivity.class, new Intent(host.app, FilterQrCodeActivity.class).setData(Uri.parse("Gate 7, Hall B")));
        AnalysisCodeActivity result = host.follow(AnalysisCodeActivity.class);
        assertEquals("Gate 7, Hall B", text(result, R.id.code_result));
    }

    /**
     * Job 9: from the profile page (MyInfoSetActivity) Juno opens the music ranking; the shared
     * songs come from the stand-in most collected first, each row laid out with its rank, title
     * and whether the sharer is her friend.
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
    }

    /**
     * Job 8: from the more functions page's NFC entry, Juno writes a text to a tag held to the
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
