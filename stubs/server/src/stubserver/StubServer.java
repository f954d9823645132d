/*
 * A stand-in for the app's own web server (the addresses of the ...Url strings in
 * res/values/strings.xml, the hard-coded registration and SOAP URLs, and the image paths the server
 * hands out), written for the tests and for running the app locally. It listens on loopback at the
 * host and port of the system property server.base (default http://127.0.0.1:18080/), the same
 * base the app's URL strings are built on, and computes every answer from the data in one seed file
 * (stubs/server/seed.json, or the file named by the system property stub.seed) and from what the
 * request sends.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Routes a request on the first path segment(s) below the base, which is the name of the app's
 * string resource for that address (AdsUrl, ShopsUrl, ...); the longest registered prefix wins
 * (Service/GetAds before Service), and "" is the fallback. Requests are answered one at a time.
 */
public final class StubServer {
    public static final String DEFAULT_BASE = "http://127.0.0.1:18080/";
    /** The running server is kept in the system properties: one server per JVM, whatever loaded this class. */
    private static final String RUNNING = "stubserver.running";
    private static final Map<String, Endpoint> ROUTES = new LinkedHashMap<>();

    // One line per endpoint: the string resource's name (or path), and its handler.
    static {
        register("ItemUrl", new TableData("tbl_Item", "ID", "Name", "DisplayName"));
        register("ItemValueUrl", new TableData("tbl_ItemValue",
                "ID", "Parent_ID", "Name", "DisplayName", "Item_ID", "Field1", "Field2", "Field3"));
        register("ItemValueFieldUrl", new TableData("tbl_ItemValue_Field", "ID", "Category_ID", "FieldType_ID",
                "Parent_ID", "Name", "DisplayName", "Enabled", "IsUseFilter", "OrderIndex"));
        register("ListFieldValueUrl", new TableData("tbl_ListFieldValue",
                "ID", "ItemValue_Field_ID", "Parent_ID", "Name", "DisplayName", "Enabled"));
        register("ServerTimeUrl", new ServerTime());
        register("AndroidLastVersionUrl", new LastVersion());
        register("AdsUrl", new AdSearch());
        register("ShopsUrl", new ShopSearch());
        register("AdvertiseUrl", new Advertising());
        register("Service/GetAds", new SoapGetAds());
        register("img", new Images());
        register("index/registerdevice", new Devices());
        register("RuleUrl", new Pages());
        register("HelpUrl", new Pages());
        register("SupportUrl", new Pages());
        register("ZPaySaveShoppingUrl", new ZPayOrders("ZPaySaveShoppingUrl"));
        register("GetBuyerUrl", new ZPayOrders("GetBuyerUrl"));
        register("ZOrderPayUrl", new ZPayOrders("ZOrderPayUrl"));
        register("GetFactorZPUrl", new ZPayOrders("GetFactorZPUrl"));
        register("PayUrl", new ShopSales("PayUrl"));
        register("GetZOrderUrl", new ShopSales("GetZOrderUrl"));
        register("SaveZOrderUrl", new ShopSales("SaveZOrderUrl"));
        register("ShopUrl", new ShopDetail());
        register("ShopByNameUrl", new ShopDetail());
        register("ShopAdUrl", new ShopAds());
        register("ShopAdByNameUrl", new ShopAds());
        register("SaveShopLikedUrl", new ShopLike());
        register("SaveReportShop", new ShopReport());
        register("ShopsOnMapUrl", new ShopsOnMap());
        register("directions/json", new Directions());
        register("", new ShopSite());
        register("AdUrl", new AdDetail());
        register("AttachementsUrl", new Attachements());
        register("AdsSimilarUrl", new SimilarAds(false));
        register("AdsSimilarOfShopUrl", new SimilarAds(true));
        register("getSiteAdUrl", new AdPage());
        register("DisplayUrl", new AdPage());
        register("SaveReportAd", new ReportAd());
        register("FavUrl", new Favourites(false));
        register("FavShopUrl", new Favourites(true));
        register("SendToLogin", new ShopAccount("login"));
        register("ShopRecoverPasswordUrl", new ShopAccount("recover"));
        register("DeleteShopUrl", new ShopAccount("delete"));
        register("ShopzSaveAutoUrl", new ShopAccount("zpay"));
        register("zarinpal_request_authorization_code", new ZarinPalPage());
        register("GetShopByPermUrl", new ShopPanel());
        register("ShopManagementUrl", new ShopDetail());
        register("ShopExtendUrl", new ShopInvoices("extend"));
        register("CheckGiftShopUrl", new ShopInvoices("gift"));
        register("PayShopUrl", new ShopInvoices("pay"));
        register("ShopFactorUrl", new ShopInvoices("prices"));
        register("GetZStatisticUrl", new ShopStatistic());
        register("ShopEditUrl", new ShopForm(false));
        register("SaveShopUrl", new ShopForm(true));
        register("DownloadUrl", new LastVersion());
        register("MyAdsByPhoneUrl", new MyAdsList(true));
        register("MyAdsUrl", new MyAdsList(false));
        register("SendConfirmToLoginUrl", new LoginCode(false));
        register("CheckConfirmToLoginUrl", new LoginCode(true));
        register("AdbyPermUrl", new AdByPerm());
        register("SaveDeleteAd", new AdDelete());
        register("CheckGiftUrl", new AdGift());
        register("PayAdUrl", new PayAd());
        register("RegisterUrl", new SignUp(false));
        register("chRegisterUrl", new SignUp(true));
        register("AdEditUrl", new AdForm("edit"));
        register("AdFactorUrl", new AdForm("factor"));
        register("SaveAdUrl", new AdForm("save"));
        register("GetShopByPermForNewAdUrl", new ShopForNewAd());
        register("GoogleAPIUrl", new Geocode());
    }

    private StubServer() {
    }

    static void register(String path, Endpoint endpoint) {
        ROUTES.put(path, endpoint);
    }

    /** The base URL the server listens on (ends in '/'). */
    public static String base() {
        return System.getProperty("server.base", DEFAULT_BASE);
    }

    /** Starts the server unless it is running already. */
    public static synchronized void start() throws Exception {
        if (System.getProperties().get(RUNNING) != null) return;
        URI base = URI.create(base());
        Data.root();
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    public static synchronized void stop() {
        Object server = System.getProperties().remove(RUNNING);
        if (server != null) ((HttpServer) server).stop(0);
    }

    /** Runs the server until the process ends. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server at " + base());
    }

    private static void handle(HttpExchange exchange) {
        Answer answer;
        try {
            String prefix = URI.create(base()).getPath();
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(prefix)) path = path.substring(prefix.length());
            Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders(), Request.readAll(exchange.getRequestBody()));
            Endpoint endpoint = null;
            for (int n = request.segments.size(); n >= 0 && endpoint == null; n--)
                endpoint = ROUTES.get(String.join("/", request.segments.subList(0, n)));
            answer = endpoint == null ? Answer.status(404, "no endpoint for " + path) : endpoint.answer(request);
        } catch (Throwable e) {
            answer = Answer.status(500, String.valueOf(e));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            exchange.close();
        }
    }
}
