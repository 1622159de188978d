package stubs.price;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in price logins from stubs/data/price/accounts.csv: the tokens a format 101 LOGIN may be
 * signed with, and the format 102 users. A user's session id is derived from name and password,
 * so the price server and the web API agree on it without sharing state.
 */
public class Accounts {

    private final List<String> tokens = new ArrayList<String>();
    private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();

    public Accounts(File dataDir) throws IOException {
        for (String line : Market.lines(new File(dataDir, "accounts.csv"))) {
            String[] f = line.split(",");
            if (f[0].equals("token")) {
                tokens.add(f[1]);
            } else if (f[0].equals("user")) {
                users.put(f[1], new String[]{f[2], f[3]});
            }
        }
    }

    /**
     * True when body is "yyyyMMdd-HHmmss-<hash>" and the hash is the lower-case MD5 hex digest of
     * one of the tokens followed by the timestamp (NumberFormatter.hash).
     */
    public boolean checkLogin(String body) {
        int cut = body.lastIndexOf('-');
        if (cut < 0 || !body.substring(0, cut).matches("\\d{8}-\\d{6}")) {
            return false;
        }
        String stamp = body.substring(0, cut);
        String hash = body.substring(cut + 1).toLowerCase();
        for (String token : tokens) {
            if (hex("MD5", token + stamp).equals(hash)) {
                return true;
            }
        }
        return false;
    }

    public boolean checkUser(String name, String password) {
        String[] user = users.get(name);
        return user != null && user[0].equals(password);
    }

    public String uid(String name) {
        return users.get(name)[1];
    }

    /** The session id (tag 888880) of a user; the web API accepts only this one for the name. */
    public String session(String name) {
        String[] user = users.get(name);
        return user == null ? null : hex("SHA-256", name + "|" + user[0]).substring(0, 16);
    }

    public static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
