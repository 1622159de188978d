// Stand-in account-opening (KYC) server: the web pages of the online application (/AUTO/...) and
// the common API (/a_common/a_api/api.php) that SignPDFActivity and KycMediaUploader call. Its
// applicants come from stubs/data/http/pages/kyc_applicants.csv; applications live in memory.
package stubs.http.pages;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.http.HttpStandIn;

/**
 * GET /AUTO/onlineKYC.php?lang= asks for the mobile number. An application starts at
 * GET /AUTO/onlineKYC.php?mobile=&lang= for a listed mobile number and gets a token, which every
 * later step names. POST api.php (form or multipart) with action uploadKycMedia (parts token,
 * mobile, reupload, image, video) records the media, getCertInfo reads the applicant's
 * certificate, signPDF signs the form once photo and video are in and answers the %-encoded URL of
 * the signed form. Replies are JSON with error_no "0" on success.
 * GET /AUTO/statusEnquiry.php?token= and /AUTO/viewForm.php?doc= show the state with the next link.
 */
public class KycServer {

    static class Applicant {
        String mobile, name, idNo, certificate;
    }

    static class Application {
        String token, lang, doc, signedAt;
        Applicant applicant;
        int imageBytes, videoBytes, uploads;

        boolean mediaComplete() {
            return imageBytes > 0 && videoBytes > 0;
        }
    }

    private final Map<String, Applicant> applicants = new LinkedHashMap<String, Applicant>();
    private final Map<String, Application> applications = new ConcurrentHashMap<String, Application>();
    private final SecureRandom random = new SecureRandom();
    private int docCount;

    public KycServer(File dir) throws IOException {
        for (String line : Files.readAllLines(new File(dir, "kyc_applicants.csv").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split(",");
            if (line.startsWith("#") || f.length < 4) {
                continue;
            }
            Applicant a = new Applicant();
            a.mobile = f[0].trim();
            a.name = f[1].trim();
            a.idNo = f[2].trim();
            a.certificate = f[3].trim();
            applicants.put(a.mobile, a);
        }
    }

    public void installOn(HttpStandIn standIn) {
        standIn.register("/a_common/a_api/api.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                HttpStandIn.json(exchange, 200, api(exchange));
            }
        });
        standIn.register("/AUTO/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                page(exchange);
            }
        });
    }

    // ---- api.php

    String api(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields, files);
        } else {
            fields.putAll(HttpStandIn.parse(new String(body, StandardCharsets.UTF_8)));
        }
        String action = fields.get("action");
        Application app = fields.get("token") == null ? null : applications.get(fields.get("token"));
        if ("getCertInfo".equals(action) || "signPDF".equals(action) || "uploadKycMedia".equals(action)) {
            if (app == null) {
                return reply("1", "Invalid token", "signPDF".equals(action) ? "" : null);
            }
        } else {
            return reply("9", "Unknown action " + action, null);
        }
        synchronized (app) {
            if ("getCertInfo".equals(action)) {
                Applicant a = app.applicant;
                return reply("0", "Certificate " + a.certificate + " issued to " + a.name + " (" + a.idNo + ")"
                        + (app.doc == null ? "" : ", form " + app.doc + " signed " + app.signedAt), null);
            }
            if ("signPDF".equals(action)) {
                if (!app.mediaComplete()) {
                    return reply("2", "Photo and video are needed before signing", "");
                }
                if (app.doc == null) {
                    app.doc = String.format("F%05d", nextDoc());
                    app.signedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                }
                String url = "http://" + host(exchange) + "/AUTO/viewForm.php?doc=" + app.doc + "&lang=" + app.lang;
                return reply("0", "Form " + app.doc + " signed with certificate " + app.applicant.certificate,
                        URLEncoder.encode(url, "UTF-8"));
            }
            String mobile = fields.get("mobile");
            if (mobile != null && !mobile.isEmpty() && !mobile.equals(app.applicant.mobile)) {
                return reply("3", "Mobile number does not match the application", null);
            }
            byte[] image = files.get("image");
            byte[] video = files.get("video");
            if ((image == null || image.length == 0) && (video == null || video.length == 0)) {
                return reply("2", "No photo or video received", null);
            }
            if (image != null && image.length > 0) {
                app.imageBytes = image.length;
            }
            if (video != null && video.length > 0) {
                app.videoBytes = video.length;
            }
            app.uploads++;
            return reply("0", "Upload " + app.uploads + (("Y".equals(fields.get("reupload"))) ? " (again)" : "")
                    + ": photo " + app.imageBytes + " bytes, video " + app.videoBytes + " bytes", null);
        }
    }

    private synchronized int nextDoc() {
        return ++docCount;
    }

    private static String reply(String errorNo, String info, String url) {
        return "{\"error_no\":" + HttpStandIn.quote(errorNo) + ",\"error_info\":" + HttpStandIn.quote(info)
                + (url == null ? "" : ",\"url\":" + HttpStandIn.quote(url)) + "}";
    }

    // ---- pages

    void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = HttpStandIn.query(exchange);
        String lang = q.containsKey("lang") ? q.get("lang") : "eng";
        Application app = q.get("token") == null ? null : applications.get(q.get("token"));
        StringBuilder html = new StringBuilder();
        if (path.endsWith("/onlineKYC.php") && q.get("token") == null && q.get("mobile") == null) {
            // the first page asks for the mobile number the application is for (a GET form)
            html.append("<h1>Online account opening</h1><form id=\"apply\" action=\"onlineKYC.php\">")
                    .append("<p>Mobile number <input name=\"mobile\"></p><input type=\"hidden\" name=\"lang\" value=\"")
                    .append(lang).append("\"><input type=\"submit\"></form>");
        } else if (path.endsWith("/onlineKYC.php")) {
            if (app == null && q.get("token") == null && applicants.containsKey(q.get("mobile"))) {
                app = open(applicants.get(q.get("mobile")), lang);
            }
            if (app == null) {
                notFound(exchange, "No application for this mobile number or token");
                return;
            }
            html.append("<h1>Online account opening</h1>").append(state(app));
            if (app.mediaComplete()) {
                link(html, "agree", "onlineKYC.php?agreeKYCData=true&token=" + app.token + "&lang=" + lang, "I confirm my KYC data");
            } else {
                link(html, "record", "onlineKYC.php?reUploadVideo=true&token=" + app.token + "&lang=" + lang, "Record video");
                link(html, "upload", "onlineKYC.php?uploadVideoAndImage=true&token=" + app.token + "&lang=" + lang, "Upload photo");
            }
        } else if (path.endsWith("/statusEnquiry.php")) {
            if (app == null) {
                notFound(exchange, "Application not found");
                return;
            }
            html.append("<h1>Application status</h1>").append(state(app));
            if (app.doc != null) {
                link(html, "form", "viewForm.php?doc=" + app.doc + "&lang=" + lang, "View signed form");
            } else if (app.mediaComplete()) {
                link(html, "sign", "statusEnquiry.php?step=sign&lang=" + lang, "Sign the account opening form");
            } else {
                link(html, "continue", "onlineKYC.php?restoreForm=1&token=" + app.token + "&lang=" + lang, "Continue application");
            }
        } else if (path.endsWith("/viewForm.php")) {
            for (Application a : applications.values()) {
                if (a.doc != null && a.doc.equals(q.get("doc"))) {
                    app = a;
                }
            }
            if (app == null) {
                notFound(exchange, "Form not found");
                return;
            }
            html.append("<h1>Account opening form ").append(app.doc).append("</h1><p>Signed ").append(app.signedAt)
                    .append(" by ").append(app.applicant.name).append(" with certificate ")
                    .append(app.applicant.certificate).append("</p>");
            link(html, "status", "statusEnquiry.php?lang=" + lang, "Application status");
        } else {
            notFound(exchange, "No page " + path);
            return;
        }
        HttpStandIn.send(exchange, 200, "text/html; charset=utf-8", "<html><body>" + html + "</body></html>");
    }

    private Application open(Applicant applicant, String lang) {
        Application app = new Application();
        StringBuilder token = new StringBuilder("K");
        for (int i = 0; i < 11; i++) {
            token.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        }
        app.token = token.toString();
        app.lang = lang;
        app.applicant = applicant;
        applications.put(app.token, app);
        return app;
    }

    private static String state(Application app) {
        synchronized (app) {
            return "<p>Applicant: " + app.applicant.name + "</p><p>Photo: "
                    + (app.imageBytes > 0 ? "received" : "missing") + "</p><p>Video: "
                    + (app.videoBytes > 0 ? "received" : "missing") + "</p><p>Form: "
                    + (app.doc != null ? "signed " + app.doc : "not signed") + "</p>";
        }
    }

    private static void link(StringBuilder html, String id, String href, String text) {
        html.append("<p><a id=\"").append(id).append("\" href=\"").append(href.replace("&", "&amp;"))
                .append("\">").append(text).append("</a></p>");
    }

    private static void notFound(HttpExchange exchange, String text) throws IOException {
        HttpStandIn.send(exchange, 404, "text/html; charset=utf-8", "<html><body><p>" + text + "</p></body></html>");
    }

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null ? "127.0.0.1:" + exchange.getLocalAddress().getPort() : host;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body: parts with a filename go to files, the others to fields. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        // ISO-8859-1 maps each byte to one char, so the file bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            String name = attribute(headers, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attribute(headers, "filename") != null) {
                files.put(name, bytes);
            } else {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
