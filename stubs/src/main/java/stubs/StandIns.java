package stubs;

import stubs.http.HttpStandIn;
import stubs.price.PriceServer;
import stubs.trade.TradeServer;

import java.io.File;

/**
 * Starts the three server stand-ins on the ports the app uses: the trade server on 981 (the port
 * LEEGOSApplication gives the production trade host), the price server on 18011 (PriceAPIPort of
 * the user setting) and the HTTP stand-in on 18080 (where LEEGOS_HOST sends web requests).
 * Data from -Dstubs.data (default stubs/data). Start: java stubs.StandIns
 */
public class StandIns implements AutoCloseable {

    public final TradeServer trade;
    public final PriceServer price;
    public final HttpStandIn http;

    public StandIns() throws Exception {
        File data = new File(System.getProperty("stubs.data", "stubs/data"));
        trade = new TradeServer(981, new File(data, "trade"));
        price = new PriceServer(18011, new File(data, "price"));
        http = HttpStandIn.withAllHandlers(18080);
        trade.start();
        price.start();
        http.start();
    }

    @Override
    public void close() {
        http.stop();
        price.stop();
        trade.stop();
    }

    public static void main(String[] args) throws Exception {
        new StandIns();
        System.out.println("Stand-ins: trade on 981, price on 18011, HTTP on 18080; run the app with LEEGOS_HOST=127.0.0.1");
        Thread.currentThread().join();
    }
}
