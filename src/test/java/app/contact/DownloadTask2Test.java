package app.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import app.model2.DownloadTaskInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTask2Test {

    /** A download stopped halfway goes on from a server that answers the range request with the whole file. */
    @Test
    public void resumedDownloadFromAServerWithoutRangesIsSavedWhole() throws Exception {
        byte[] body = new byte[20000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
            dir.mkdirs();
            Files.write(new File(dir, "manual.pdf.tmp").toPath(), Arrays.copyOf(body, 8000));
            DownloadTaskInfo info = new DownloadTaskInfo();
            info.setCode("manual");
            info.setTitle("manual.pdf");
            info.setPath(dir.getPath());
            info.setRemark("http://127.0.0.1:" + server.getAddress().getPort() + "/manual.pdf");
            info.setId(body.length);
            info.setLevel(8000);
            new DownloadTask2(info, RuntimeEnvironment.getApplication(), null).startDownload();

            File saved = new File(dir, "manual.pdf");
            long end = System.currentTimeMillis() + 60000;
            while (!saved.exists()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for the saved file");
                }
                Thread.sleep(20);
            }
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
