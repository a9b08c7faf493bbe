package app.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import app.model2.DownloadTaskInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTask2Test {

    private static byte[] body() {
        byte[] body = new byte[20000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        return body;
    }

    /** The download of name from the server, stopped after its first 8000 bytes. */
    private static DownloadTaskInfo stoppedHalfway(HttpServer server, String name, byte[] body) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
        dir.mkdirs();
        Files.write(new File(dir, name + ".tmp").toPath(), Arrays.copyOf(body, 8000));
        DownloadTaskInfo info = new DownloadTaskInfo();
        info.setCode(name);
        info.setTitle(name);
        info.setPath(dir.getPath());
        info.setRemark("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name);
        info.setId(body.length);
        info.setLevel(8000);
        return info;
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** A download stopped halfway goes on from a server that answers the range request with the whole file. */
    @Test
    public void resumedDownloadFromAServerWithoutRangesIsSavedWhole() throws Exception {
        byte[] body = body();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            DownloadTaskInfo info = stoppedHalfway(server, "manual.pdf", body);
            new DownloadTask2(info, RuntimeEnvironment.getApplication(), null).startDownload();

            File saved = new File(info.getPath(), "manual.pdf");
            await("the saved file", saved::exists);
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        } finally {
            server.stop(0);
        }
    }

    /**
     * A download stopped halfway is started while its server drops every request, so the size
     * probe fails and the task pauses; started again once the server answers ranges, it goes on
     * from the bytes it had and the file is saved whole.
     */
    @Test
    public void downloadWhoseSizeProbeFailedGoesOnWhole() throws Exception {
        byte[] body = body();
        AtomicBoolean up = new AtomicBoolean();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (!up.get()) {
                throw new IOException("the connection drops");
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            exchange.getResponseBody().write(body, from, body.length - from);
            exchange.close();
        });
        server.start();
        try {
            DownloadTaskInfo info = stoppedHalfway(server, "guide.pdf", body);
            DownloadTask2 task = new DownloadTask2(info, RuntimeEnvironment.getApplication(), null);
            task.startDownload();
            await("the task paused", () -> task.getStatus() == 3);
            up.set(true);
            task.startDownload();

            File saved = new File(info.getPath(), "guide.pdf");
            await("the saved file", saved::exists);
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
