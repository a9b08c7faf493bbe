package com.raltarel.civetphone.stub;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.UnaryOperator;

/**
 * Writes the app's environment file (environment_json.txt in the app's files folder, which
 * ConfigProperty.readLocalJsonValue reads before anything else) so that the app talks to the
 * stand-in servers: the chat server that stubs/servers.sh started (CIVET_XMPP_HOST, CIVET_XMPP_PORT,
 * CIVET_XMPP_DOMAIN, from the environment or the servers.env of its run folder) and the
 * {@link ApiServer} at apiBase. It must be written before the app first reads its settings, i.e.
 * before AppContext.onCreate.
 */
public final class EnvironmentFile {
    public static final String NAME = "environment_json.txt";

    private EnvironmentFile() {
    }

    /** The settings as JSON, the way the app's environment screen saves them. */
    public static String json(String apiBase) {
        JsonObject o = new JsonObject();
        o.addProperty("XMPP_Host", setting("CIVET_XMPP_HOST", "127.0.0.1"));
        o.addProperty("XMPP_Port", Integer.parseInt(setting("CIVET_XMPP_PORT", "5222")));
        o.addProperty("XMPP_Domain", setting("CIVET_XMPP_DOMAIN", "localhost"));
        o.addProperty("WebService_Host", apiBase);
        o.addProperty("WebService_Interface", "ws/");
        o.addProperty("Subscribe_Host", apiBase + "sub/");
        o.addProperty("File_Host", apiBase + "files/");
        o.addProperty("SelranoWeb_Host", apiBase + "web/");
        o.addProperty("Mall_Host", apiBase + "mall/");
        o.addProperty("OA_Host", apiBase + "oa/");
        o.addProperty("Sign_Host", apiBase + "sign/");
        o.addProperty("Location_Host", apiBase + "ws/location/");
        o.addProperty("OAuth_Url", apiBase + "sub/Open/oauth/?appid=civetphone&redirect_uri="
                + URLEncoder.encode(apiBase + "FxTokenWeb/api/ChannelRegister", StandardCharsets.UTF_8));
        return o.toString();
    }

    /**
     * Writes {@link #json} into filesDir, passed through encode: the app stores the file as its
     * StringUtil.decryptBlowfish leaves it (ChangeEnvironmentActivity), so callers pass that.
     */
    public static File write(File filesDir, String apiBase, UnaryOperator<String> encode) throws IOException {
        filesDir.mkdirs();
        File file = new File(filesDir, NAME);
        Files.write(file.toPath(), encode.apply(json(apiBase)).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String setting(String name, String fallback) {
        String value = System.getenv(name);
        if (value != null) {
            return value;
        }
        String dir = System.getenv("CIVET_RUN_DIR");
        File env = new File(dir != null ? dir : System.getProperty("java.io.tmpdir") + "/civet-servers-"
                + System.getProperty("user.name"), "servers.env");
        if (env.isFile()) {
            Properties p = new Properties();
            try {
                p.load(Files.newBufferedReader(env.toPath()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return p.getProperty(name, fallback);
        }
        return fallback;
    }
}
