// Stand-in HTTP server (web pages): the HTML pages the app's web views open from the vendor site
// (order-type and condition/ECDS help pages by language, the broker's disclaimer pages and terms of
// use) and the account-opening (KYC) server of KycServer. Page files live in stubs/data/http/pages.
package stubs.http.pages;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import stubs.http.HttpStandIn;

/**
 * GET /vendor/&lt;page&gt;.php?lang=eng|big5|gb serves pages/&lt;page&gt;_&lt;lang&gt;.html (ordertype,
 * condition); GET /client/broker/&lt;file&gt; serves pages/&lt;file&gt; (disclaimer_en.html, ...,
 * terms_of_use.pdf). A page or language without a file gives 404.
 */
public class WebPages {

    private final File dir;

    public WebPages(File dir) {
        this.dir = dir;
    }

    /** Adds the page paths and the KYC server (named in stubs/data/http/handlers.txt). */
    public static void install(HttpStandIn standIn) throws IOException {
        File dir = new File(standIn.dataDir(), "pages");
        final WebPages pages = new WebPages(dir);
        standIn.register("/vendor/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                pages.vendorPage(exchange);
            }
        });
        standIn.register("/client/broker/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                pages.serve(exchange, path.substring(path.lastIndexOf('/') + 1));
            }
        });
        new KycServer(dir).installOn(standIn);
    }

    void vendorPage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = HttpStandIn.query(exchange);
        String lang = q.get("lang");
        if (!name.endsWith(".php") || lang == null || !lang.matches("[a-z0-9]+")) {
            HttpStandIn.send(exchange, 404, "text/plain", "no page " + name + " for lang " + lang);
            return;
        }
        serve(exchange, name.substring(0, name.length() - 4) + "_" + lang + ".html");
    }

    void serve(HttpExchange exchange, String fileName) throws IOException {
        File file = new File(dir, fileName);
        if (fileName.isEmpty() || fileName.startsWith(".") || !file.isFile()) {
            HttpStandIn.send(exchange, 404, "text/plain", "no page " + fileName);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        boolean pdf = fileName.endsWith(".pdf");
        exchange.getResponseHeaders().set("Content-Type", pdf ? "application/pdf" : "text/html; charset=utf-8");
        if (pdf) {
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + fileName);
        }
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
