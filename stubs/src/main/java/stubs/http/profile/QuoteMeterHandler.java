/*
 * Settings are read once in the constructor, while the CSV is read on each request, so quota edits
 * show without a restart. Any failure to decode or decrypt the auth code yields an empty string
 * and thus 403. The first row whose user matches, ignoring case, answers.
 */
package stubs.http.profile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.http.HttpStandIn;

/**
 * Stand-in quote meter: GET /meter/usage?site=&user=&ac= gives the user's snapshot quota from
 * stubs/data/http/profile/quotemeter.csv as {"remaining","snapshots","quota","used","client",
 * "concurrent"}, remaining being quota less used. The auth code must decrypt (Blowfish, the
 * secret of quotemeter.properties, hex) to "site|user|time": otherwise 403; an unknown user gets 404.
 */
public class QuoteMeterHandler implements HttpHandler {

    private final File data;
    private final Properties settings = new Properties();

    QuoteMeterHandler(File dataDir) throws IOException {
        this.data = new File(new File(dataDir, "profile"), "quotemeter.csv");
        settings.load(Files.newBufferedReader(new File(new File(dataDir, "profile"), "quotemeter.properties").toPath(), StandardCharsets.UTF_8));
    }

    /** The auth code opened with the secret, or "" when it does not open. */
    private String authCode(String ac) {
        try {
            byte[] bytes = new byte[ac.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(ac.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(settings.getProperty("secret").getBytes(StandardCharsets.UTF_8), "Blowfish"));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = HttpStandIn.query(exchange);
        String site = settings.getProperty("site");
        if (!site.equals(q.get("site")) || !authCode(String.valueOf(q.get("ac"))).startsWith(site + "|" + q.get("user") + "|")) {
            HttpStandIn.json(exchange, 403, "{\"error\":\"invalid auth code\"}");
            return;
        }
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] cells = line.split(",");
            if (line.startsWith("#") || cells.length < 4 || !cells[0].trim().equalsIgnoreCase(q.get("user"))) {
                continue;
            }
            int quota = Integer.parseInt(cells[1].trim());
            int used = Integer.parseInt(cells[2].trim());
            HttpStandIn.json(exchange, 200, "{\"remaining\":" + (quota - used) + ",\"snapshots\":" + used
                    + ",\"quota\":" + quota + ",\"used\":" + used + ",\"client\":" + HttpStandIn.quote(cells[0].trim())
                    + ",\"concurrent\":" + cells[3].trim() + "}");
            return;
        }
        HttpStandIn.json(exchange, 404, "{\"error\":\"unknown user\"}");
    }
}
