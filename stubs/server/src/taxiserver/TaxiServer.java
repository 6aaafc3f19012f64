/*
 * Stand-in for the taxi company's server (which can't be had here) and for Google Directions.
 * A small working replacement: it answers the apps' requests (one case an endpoint in answer()
 * below) from what the apps sent before and from seed.json beside it, and serves picture.png as the
 * drivers' photos and the company logo. State is in memory; mails are printed on the console.
 */
package taxiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiServer {
    static class Customer {
        String username, email, phone, password, imei;
        boolean verified;
        List<Integer> ratings = new ArrayList<Integer>();
        List<String> favorit = new ArrayList<String>();
    }

    static class Company {
        String id, name, minPayment;
        List<JSONObject> reviews = new ArrayList<JSONObject>();
    }

    static class Driver {
        String imei, name, policeNumber, numberTaxi, phone, status;
        Company company;
        double latitude, longitude;
    }

    static class Request {
        Customer customer;
        double startLat, startLng, endLat, endLng;
        String startLocation, endLocation;
    }

    enum State { WAITING, ACCEPTED, REFUSED, LAPSED, ARRIVED, FINISHED }

    static class Order {
        String id;
        Request request;
        Driver driver;
        State state = State.WAITING;
        long created = System.currentTimeMillis();
        String timeStart, timeEnd;
        boolean ratedByCustomer;
    }

    private final HttpServer http;
    private final long lapseMillis;
    private final String admob;
    private final Map<String, Customer> customers = new LinkedHashMap<String, Customer>();
    private final Map<String, Company> companies = new LinkedHashMap<String, Company>();
    private final Map<String, Driver> drivers = new LinkedHashMap<String, Driver>();
    private final Map<String, Request> requests = new LinkedHashMap<String, Request>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private int nextId = 1;

    /** Listens on 127.0.0.1:port (0 for a free port); a waiting order lapses after lapseMillis. */
    public TaxiServer(int port, long lapseMillis) throws IOException, JSONException {
        this.lapseMillis = lapseMillis;
        JSONObject seed = new JSONObject(read(TaxiServer.class.getResourceAsStream("seed.json")));
        admob = seed.getString("id-admob");
        JSONArray list = seed.getJSONArray("companies");
        for (int i = 0; i < list.length(); i++) {
            Company c = new Company();
            c.id = list.getJSONObject(i).getString("id");
            c.name = list.getJSONObject(i).getString("name");
            c.minPayment = list.getJSONObject(i).getString("min-payment");
            companies.put(c.id, c);
        }
        list = seed.getJSONArray("drivers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Driver d = new Driver();
            d.imei = o.getString("imei");
            d.name = o.getString("name");
            d.policeNumber = o.getString("police-number");
            d.numberTaxi = o.getString("number-taxi");
            d.phone = o.getString("phone");
            d.company = companies.get(o.getString("company"));
            d.latitude = o.getDouble("latitude");
            d.longitude = o.getDouble("longitude");
            d.status = o.getString("status");
            drivers.put(d.imei, d);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        TaxiServer server = new TaxiServer(Integer.parseInt(System.getProperty("taxi.port", "8080")), 60000);
        System.out.println("Taxi server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        int status = 200;
        try {
            synchronized (this) {
                if (path.equals("/imgTaxiApp/comp/HHlogo.png") || path.startsWith("/picture/")
                        && drivers.containsKey(path.substring("/picture/".length()).replace(".png", ""))) {
                    send(exchange, 200, "image/png", bytes(TaxiServer.class.getResourceAsStream("picture.png")));
                    return;
                } else if (path.equals("/maps/api/directions/json")) {
                    body = directions(params(query)).toString();
                } else if (path.equals("/verify")) {
                    Customer c = customers.get(params(query).get("email"));
                    if (c != null) c.verified = true;
                    body = c != null ? "Akun " + c.email + " telah diverifikasi" : "Email tidak dikenal";
                } else if (exchange.getRequestMethod().equals("POST")) {
                    body = answer(path.substring(1), new JSONObject(read(exchange.getRequestBody()))).toString();
                } else {
                    status = 404;
                    body = "not found";
                }
            }
        } catch (JSONException e) {
            status = 400;
            body = "bad request: " + e.getMessage();
        }
        send(exchange, status, body.startsWith("{") ? "application/json" : "text/plain", body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    JSONObject answer(String endpoint, JSONObject in) throws JSONException {
        JSONObject out = new JSONObject();
        Customer me = customerOf(in.optString("imei"));
        Driver driver = drivers.get(in.optString("imei"));
        Order order = orders.get(in.optString("id-order"));
        if (order != null && order.state == State.WAITING && System.currentTimeMillis() - order.created > lapseMillis) {
            order.state = State.LAPSED;
        }
        switch (endpoint) {
            case "initUser": {
                if (me == null) return out.put("rc", "R01");
                if (in.optDouble("latitude", 0) == 0 && in.optDouble("longitude", 0) == 0) return out.put("rc", "R20");
                Order current = currentOrder(me);
                if (current == null) return out.put("rc", "R00").put("username", me.username).put("id-admob", admob);
                if (current.state == State.FINISHED) return out.put("rc", "R13").put("id-order", current.id);
                return orderForCustomer(out.put("rc", current.state == State.ACCEPTED ? "R11" : "R12"), current);
            }
            case "regCust": {
                String email = in.optString("email"), phone = in.optString("phone");
                String key = email.isEmpty() ? phone : email;
                if (in.optString("username").isEmpty() || in.optString("password").isEmpty() || key.isEmpty()) return out.put("rc", "R02");
                if (customers.containsKey(key)) return out.put("rc", "R03");
                Customer c = new Customer();
                c.username = in.getString("username");
                c.email = key;
                c.phone = phone;
                c.password = in.getString("password");
                customers.put(key, c);
                mail(key, "Verifikasi akun", "Buka http://127.0.0.1:" + getPort() + "/verify?email=" + key + " untuk verifikasi akun anda.");
                return out.put("rc", "R41");
            }
            case "login": {
                Customer c = customers.get(in.optString("email"));
                if (c == null) return out.put("rc", "R02");
                if (!c.password.equals(in.optString("password"))) return out.put("rc", "R01");
                if (!c.verified) return out.put("rc", "R41");
                for (Customer other : customers.values()) {
                    if (in.optString("imei").equals(other.imei)) other.imei = null;
                }
                c.imei = in.optString("imei");
                return out.put("rc", "R00").put("username", c.username).put("id-admob", admob);
            }
            case "forgotPassword": {
                String email = in.optString("email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return out.put("rc", "01");
                Customer c = customers.get(email);
                if (c == null) return out.put("rc", "03");
                c.password = Integer.toString(100000 + new Random().nextInt(900000));
                mail(email, "Reset password", "Password baru anda: " + c.password);
                return out.put("rc", "00");
            }
            case "changePassword":
                if (me == null || !me.password.equals(in.optString("old-password"))) return out.put("rc", "R01");
                me.password = in.getString("password");
                return out.put("rc", "R00");
            case "showProfile":
                if (me == null) return out.put("rc", "R01");
                return out.put("rc", "R00").put("username", me.username).put("phone", me.phone).put("email", me.email);
            case "editProfile":
                if (me == null) return out.put("rc", "R01");
                me.username = in.getString("username");
                me.phone = in.getString("phone");
                return out.put("rc", "R00");
            case "getHistory": {
                if (me == null) return out.put("rc", "R01");
                JSONArray history = new JSONArray();
                for (Order o : orders.values()) {
                    if (o.request.customer == me && o.state == State.FINISHED) {
                        history.put(new JSONObject().put("name-driver", o.driver.name).put("company", o.driver.company.name)
                                .put("start-location", o.request.startLocation).put("time-start", o.timeStart)
                                .put("end-location", o.request.endLocation).put("time-end", o.timeEnd));
                    }
                }
                return out.put("rc", "R00").put("all-history", history);
            }
            case "setFavorit":
                if (me == null) return out.put("rc", "R01");
                me.favorit.clear();
                for (String id : in.optString("favorit").split(",")) {
                    if (companies.containsKey(id.trim()) && !me.favorit.contains(id.trim())) me.favorit.add(id.trim());
                }
                return out.put("rc", "R00").put("favorit", companyList(me.favorit));
            case "getFavorit":
                if (me == null) return out.put("rc", "R01");
                return out.put("rc", "R00").put("all-taxi", companyList(companies.keySet())).put("favorit", companyList(me.favorit));
            case "reqStart": {
                Request r = new Request();
                r.customer = me;
                r.startLat = in.optDouble("start-latitude", 0);
                r.startLng = in.optDouble("start-longitude", 0);
                if (me == null || Double.isNaN(r.startLat) || Double.isNaN(r.startLng) || (r.startLat == 0 && r.startLng == 0)) {
                    return out.put("rc", "R08");
                }
                r.endLat = in.optDouble("end-latitude", 0);
                r.endLng = in.optDouble("end-longitude", 0);
                r.startLocation = in.optString("start-location");
                r.endLocation = in.optString("end-location");
                JSONArray list = new JSONArray();
                for (Company c : companies.values()) {
                    if (!me.favorit.isEmpty() && !me.favorit.contains(c.id)) continue;
                    Driver nearest = null;
                    for (Driver d : drivers.values()) {
                        if (d.company == c && d.status.equals("ST00") && waitingOrder(d) == null
                                && (nearest == null || km(d, r.startLat, r.startLng) < km(nearest, r.startLat, r.startLng))) {
                            nearest = d;
                        }
                    }
                    if (nearest == null) continue;
                    int accepted = 0, decided = 0;
                    for (Order o : orders.values()) {
                        if (o.driver.company != c || o.state == State.WAITING) continue;
                        decided++;
                        if (o.state != State.REFUSED && o.state != State.LAPSED) accepted++;
                    }
                    int sum = 0;
                    for (JSONObject review : c.reviews) sum += review.getInt("rate");
                    list.put(new JSONObject().put("imei-taxi", nearest.imei).put("company", c.name)
                            .put("company-rate", c.reviews.isEmpty() ? 0 : sum / c.reviews.size())
                            .put("respondent", c.reviews.size()).put("order-success", decided == 0 ? 0 : accepted * 100 / decided)
                            .put("min-payment", c.minPayment).put("time", minutes(km(nearest, r.startLat, r.startLng)) + " min"));
                }
                if (list.length() == 0) return out.put("rc", "R07");
                String id = "REQ" + nextId++;
                requests.put(id, r);
                return out.put("rc", "R05").put("id-request", id).put("list-taxi", list);
            }
            case "orderTaxi": {
                Request r = requests.get(in.optString("id-request"));
                if (r == null || driver == null || !driver.status.equals("ST00") || waitingOrder(driver) != null) return out.put("rc", "R10");
                Order o = new Order();
                o.id = "ORD" + nextId++;
                o.request = r;
                o.driver = driver;
                orders.put(o.id, o);
                return out.put("rc", "R09").put("id-order", o.id);
            }
            case "cekOrderTaxi":
                if (order == null || order.state == State.REFUSED || order.state == State.LAPSED) return out.put("rc", "R10");
                if (order.state == State.WAITING) return out.put("rc", "R09");
                return orderForCustomer(out.put("rc", "R08"), order);
            case "getReviewComp":
                for (Company c : companies.values()) {
                    if (c.name.equals(in.optString("company"))) return out.put("rc", "R00").put("all-review", new JSONArray(c.reviews));
                }
                return out.put("rc", "R01");
            case "cekPosTaxi":
                if (order == null) return out.put("rc", "R01");
                if (order.state == State.ARRIVED) return out.put("rc", "R14");
                if (order.state == State.FINISHED) return out.put("rc", "R13");
                return out.put("rc", "R12").put("taxi-latitude", order.driver.latitude).put("taxi-longitude", order.driver.longitude);
            case "rateTaxi":
                if (order == null) return out.put("rc", "R01");
                order.ratedByCustomer = true;
                order.driver.company.reviews.add(new JSONObject().put("username", order.request.customer.username)
                        .put("date-rate", now()).put("rate", rate(in)).put("feedback", in.optString("feedback")));
                return out.put("rc", "R00");

            case "initTaxi": {
                if (driver == null) return out.put("rc", "R40");
                moveTo(driver, in.optDouble("latitude", 0), in.optDouble("longitude", 0));
                for (Order o : orders.values()) {
                    if (o.driver == driver && (o.state == State.ACCEPTED || o.state == State.ARRIVED)) {
                        return out.put("rc", "R11").put("taxi-latitude", driver.latitude).put("taxi-longitude", driver.longitude)
                                .put("customer-latitude", o.request.startLat).put("customer-longitude", o.request.startLng)
                                .put("id-order", o.id).put("phone", o.request.customer.phone).put("taxi-company", driver.company.id);
                    }
                }
                return out.put("rc", "R30").put("name-driver", driver.name).put("police-number", driver.policeNumber)
                        .put("number-taxi", driver.numberTaxi).put("status-driver", driver.status);
            }
            case "repeatCekReq": {
                if (driver == null) return out.put("rc", "R34");
                moveTo(driver, in.optDouble("taxi-latitude", 0), in.optDouble("taxi-longitude", 0));
                if (in.has("status")) driver.status = in.getString("status");
                Order o = waitingOrder(driver);
                if (o == null) return out.put("rc", "R34");
                int sum = 0;
                for (int rate : o.request.customer.ratings) sum += rate;
                return out.put("rc", "R33").put("username", o.request.customer.username)
                        .put("customer-location", o.request.startLocation).put("detail-location", "Tujuan: " + o.request.endLocation)
                        .put("distance", String.valueOf(km(driver, o.request.startLat, o.request.startLng)))
                        .put("rate", o.request.customer.ratings.isEmpty() ? 0 : sum / o.request.customer.ratings.size())
                        .put("id-order", o.id);
            }
            case "repeatStatusReq":
                if (driver != null) moveTo(driver, in.optDouble("taxi-latitude", 0), in.optDouble("taxi-longitude", 0));
                return out.put("rc", order != null && order.state == State.WAITING ? "R33" : "R10");
            case "confirmOrder":
                if (order == null || order.driver != driver || order.state != State.WAITING) return out.put("rc", "R34");
                if (!"R08".equals(in.optString("status"))) {
                    order.state = State.REFUSED;
                    return out.put("rc", "R10");
                }
                order.state = State.ACCEPTED;
                order.timeStart = now();
                driver.status = "ST01";
                return out.put("rc", "R08").put("taxi-latitude", driver.latitude).put("taxi-longitude", driver.longitude)
                        .put("customer-latitude", order.request.startLat).put("customer-longitude", order.request.startLng)
                        .put("customer-location", order.request.startLocation).put("phone", order.request.customer.phone)
                        .put("username", order.request.customer.username).put("detail-location", "Tujuan: " + order.request.endLocation)
                        .put("taxi-company", driver.company.id);
            case "setStatusTaxi":
                if (driver == null) return out.put("rc", "R40");
                driver.status = in.getString("status");
                return out.put("rc", driver.status);
            case "setArrivedTaxi":
                if (order == null || order.driver != driver || order.state != State.ACCEPTED) return out.put("rc", "R01");
                order.state = State.ARRIVED;
                driver.status = "ST02";
                return out.put("rc", "ST02").put("status-driver", "ST02").put("end-location", order.request.endLocation)
                        .put("end-latitude", order.request.endLat).put("end-longitude", order.request.endLng);
            case "setTaxiEmpty":
                if (order == null || order.driver != driver || (order.state != State.ARRIVED && order.state != State.ACCEPTED)) {
                    return out.put("rc", "R34");
                }
                order.state = State.FINISHED;
                order.timeEnd = now();
                driver.status = "ST01";
                return out.put("rc", "R00").put("status-driver", "ST01").put("name-driver", driver.name)
                        .put("police-number", driver.policeNumber).put("number-taxi", driver.numberTaxi);
            case "repeatUpdateTaxi":
                if (driver == null) return out.put("rc", "01");
                moveTo(driver, in.optDouble("taxi-latitude", 0), in.optDouble("taxi-longitude", 0));
                return out.put("rc", "00").put("status-driver", driver.status);
            case "rateCust":
                if (order == null) return out.put("rc", "R01");
                order.request.customer.ratings.add(rate(in));
                return out.put("rc", "R00");
            default:
                return out.put("rc", "ERROR");
        }
    }

    private Customer customerOf(String imei) {
        for (Customer c : customers.values()) {
            if (imei.equals(c.imei)) return c;
        }
        return null;
    }

    /** The customer's latest order that is on its way, under way, or finished and not yet rated. */
    private Order currentOrder(Customer c) {
        Order current = null;
        for (Order o : orders.values()) {
            if (o.request.customer == c && (o.state == State.ACCEPTED || o.state == State.ARRIVED
                    || (o.state == State.FINISHED && !o.ratedByCustomer))) {
                current = o;
            }
        }
        return current;
    }

    private Order waitingOrder(Driver d) {
        for (Order o : orders.values()) {
            if (o.driver == d && o.state == State.WAITING) {
                if (System.currentTimeMillis() - o.created > lapseMillis) {
                    o.state = State.LAPSED;
                } else {
                    return o;
                }
            }
        }
        return null;
    }

    private JSONObject orderForCustomer(JSONObject out, Order o) throws JSONException {
        return out.put("taxi-latitude", o.driver.latitude).put("taxi-longitude", o.driver.longitude)
                .put("customer-latitude", o.request.startLat).put("customer-longitude", o.request.startLng)
                .put("id-order", o.id).put("phone", o.driver.phone).put("name-driver", o.driver.name)
                .put("taxi-company", o.driver.company.id).put("number-taxi", o.driver.numberTaxi)
                .put("police-number", o.driver.policeNumber)
                .put("url-picture", "http://127.0.0.1:" + getPort() + "/picture/" + o.driver.imei + ".png");
    }

    private JSONArray companyList(Iterable<String> ids) throws JSONException {
        JSONArray list = new JSONArray();
        for (String id : ids) {
            list.put(new JSONObject().put("taxi-company", id).put("company-name", companies.get(id).name));
        }
        return list;
    }

    private static void moveTo(Driver d, double latitude, double longitude) {
        if (latitude != 0 || longitude != 0) {
            d.latitude = latitude;
            d.longitude = longitude;
        }
    }

    private static int rate(JSONObject in) {
        try {
            return (int) Math.round(Double.parseDouble(in.optString("rate")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Haversine distance in km, as the app's CalculationByDistance. */
    static double km(Driver d, double lat, double lng) {
        double dLat = Math.toRadians(lat - d.latitude), dLng = Math.toRadians(lng - d.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(d.latitude))
                * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Minutes at 20 km/h, at least 1. */
    static int minutes(double km) {
        return Math.max(1, (int) (km / 20 * 60));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private void mail(String to, String subject, String text) {
        System.out.println("[mail to " + to + "] " + subject + ": " + text);
    }

    /** A route from origin to destination: one leg, two steps through the corner of the two. */
    private static JSONObject directions(Map<String, String> q) throws JSONException {
        JSONObject reply = new JSONObject();
        try {
            // Origin and destination must each be "latitude,longitude". Google Directions also
            // accepts addresses and place names, but here those fail to parse and end in
            // NOT_FOUND.
            String[] from = q.get("origin").split(","), to = q.get("destination").split(",");
            double[] a = {Double.parseDouble(from[0]), Double.parseDouble(from[1])};
            double[] b = {Double.parseDouble(to[0]), Double.parseDouble(to[1])};
            // The path runs due north or south to the destination's latitude and then east or
            // west, with no regard for roads. Google Directions routes along roads.
            double[] corner = {b[0], a[1]};
            JSONArray steps = new JSONArray()
                    .put(new JSONObject().put("polyline", new JSONObject().put("points", encode(a, corner))))
                    .put(new JSONObject().put("polyline", new JSONObject().put("points", encode(corner, b))));
            // Each step carries only a polyline, and the leg and route carry nothing else.
            // Google's steps and legs also give distance, duration and addresses, and each of its
            // routes has an overview_polyline.
            JSONObject leg = new JSONObject().put("steps", steps);
            return reply.put("status", "OK").put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))));
        } catch (RuntimeException e) {
            return reply.put("status", "NOT_FOUND").put("routes", new JSONArray());
        }
    }

    /** Google's encoded-polyline format for a line of two points. */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        return new String(bytes(in), "UTF-8");
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toByteArray();
    }
}
