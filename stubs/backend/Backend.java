// Stand-in for the app's backend: the data it holds (drivers, sessions, loads, updates, documents,
// alerts, notifications, settings) and the calls the app makes on it, as BackendServer routes them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Backend {

    /** Refuses a call with an HTTP status; the app reads only the status. */
    static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    interface Handler {
        void handle(BackendServer.Call c) throws IOException;
    }

    private static final class Route {
        final String methods;
        final Pattern path;
        final Handler handler;

        Route(String methods, String path, Handler handler) {
            this.methods = methods;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String DATE_REGEX = "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z";

    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private final Map<Long, JsonObject> drivers = new LinkedHashMap<>();
    private final Map<Long, JsonObject> carriers = new HashMap<>();
    private final Map<Long, JsonObject> coordinators = new HashMap<>();
    private final Map<Long, JsonObject> loads = new LinkedHashMap<>();
    private final Map<Long, JsonObject> notifications = new LinkedHashMap<>();
    private final Map<Long, JsonObject> alerts = new HashMap<>();
    private final JsonArray declineReasons;
    private final JsonArray packagingTypes;
    /** Pending load updates: {driverId, type, loadId, timestamp}. */
    private final List<JsonObject> loadUpdates = new ArrayList<>();
    private final Map<String, Long> sessions = new HashMap<>();
    /** Driver id to the two-factor code last sent and not yet used. */
    private final Map<Long, String> codes = new HashMap<>();
    private final Map<Long, String> phoneChanges = new HashMap<>();
    private final Map<Long, Set<String>> devices = new HashMap<>();
    private final Map<Long, List<JsonObject>> locations = new HashMap<>();
    /** Uploaded files: document pages by document id, alert images by alert id. */
    private final Map<Long, byte[]> documentFiles = new HashMap<>();
    private final Map<Long, List<byte[]>> alertImages = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> discountRequests = new ArrayList<>();
    private long lastId;

    Backend(JsonObject seed) {
        index(seed, "drivers", drivers);
        index(seed, "carriers", carriers);
        index(seed, "coordinators", coordinators);
        index(seed, "loads", loads);
        index(seed, "notifications", notifications);
        declineReasons = seed.has("declineReasons") ? seed.getAsJsonArray("declineReasons") : new JsonArray();
        packagingTypes = seed.has("packagingTypes") ? seed.getAsJsonArray("packagingTypes") : new JsonArray();
        for (JsonObject load : loads.values()) {
            fillLoad(load);
        }
        if (seed.has("loadUpdates")) {
            for (JsonElement e : seed.getAsJsonArray("loadUpdates")) {
                JsonObject update = e.getAsJsonObject();
                if (!update.has("timestamp")) {
                    update.addProperty("timestamp", now());
                }
                loadUpdates.add(update);
            }
        }

        on("POST", "/drivers/login", this::login);
        on("POST", "/drivers/registerDriver", this::register);
        on("POST", "/drivers/validateTfaToken", this::validateCode);
        on("POST", "/drivers/logout", this::logout);
        on("GET", "/drivers/requestPasswordReset", this::requestPasswordReset);
        on("POST", "/drivers/confirmPasswordReset", this::confirmPasswordReset);
        on("POST", "/drivers/changePassword", this::changePassword);
        on("POST", "/drivers/requestPhoneChange", this::requestPhoneChange);
        on("POST", "/drivers/confirmPhoneChange", this::confirmPhoneChange);

        on("POST", "/notifications/submitFeedback", this::submitFeedback);
        on("POST", "/notifications/registerDevice", this::registerDevice);
        on("POST", "/notifications/deregisterDevice", this::deregisterDevice);
        on("GET", "/notifications/pendingAck", this::pendingNotifications);
        on("POST", "/notifications/(\\d+)/ack", this::acknowledgeNotification);

        on("GET", "/driver/loads", this::driverLoads);
        on("GET", "/driver/loadsPendingAck", this::loadsPendingAck);
        on("GET", "/driver/loadUpdates", this::driverLoadUpdates);
        on("GET", "/driver/loads/(\\d+)", c -> c.send(200, view(load(c, false))));
        on("GET", "/driver/loads/(\\d+)/getLoadAsPreviousDriver", c -> c.send(200, view(load(c, true))));
        on("POST", "/driver/loads/(\\d+)/accept", this::accept);
        on("POST", "/driver/loads/(\\d+)/decline", this::decline);
        on("POST", "/driver/loads/(\\d+)/cancellationAck", this::cancellationAck);
        on("POST", "/driver/loads/(\\d+)/reAssignmentAck", this::reAssignmentAck);
        on("POST", "/driver/loads/(\\d+)/markLoadAsSynced", this::markSynced);
        on("POST", "/driver/loads/(\\d+)/setStarted", c -> setTime(c, "startedAt", true));
        on("POST", "/driver/loads/(\\d+)/setUnStarted", c -> setTime(c, "startedAt", false));
        on("POST", "/driver/loads/(\\d+)/finishLoad", c -> setTime(c, "finishedAt", true));
        on("POST", "/driver/loads/(\\d+)/events/(\\d+)/arrived", c -> eventTime(c, "arrivedAt"));
        // The app sends these two as GET with a body, which goes out as POST.
        on("GET|POST", "/driver/loads/(\\d+)/events/(\\d+)/departed", c -> eventTime(c, "departedAt"));
        on("GET|POST", "/driver/loads/(\\d+)/updateLocation", this::updateLocation);
        on("GET", "/driver/loads/(\\d+)/locations", this::loadLocations);
        on("POST", "/driver/loads/(\\d+)/uploadDocument", this::uploadDocument);
        on("POST", "/driver/loads/(\\d+)/criticalAlerts/create", this::createAlert);
        on("POST", "/driver/loads/(\\d+)/criticalAlerts/(\\d+)/addImage", this::addAlertImage);
        on("POST", "/driver/loads/(\\d+)/criticalAlerts/(\\d+)/submit", this::submitAlert);

        on("POST", "/discounts/contactMe/?", this::contactMe);
        on("GET", "/settings/declineReasons", c -> { driver(c); c.send(200, declineReasons); });
        on("GET", "/settings/packagingTypes", c -> { driver(c); c.send(200, packagingTypes); });
        on("GET", "/maps/api/geocode/json", this::geocode);
    }

    void serve(BackendServer.Call c) {
        try {
            try {
                boolean pathKnown = false;
                for (Route route : routes) {
                    Matcher m = route.path.matcher(c.path);
                    if (m.matches()) {
                        pathKnown = true;
                        if (c.method.matches(route.methods)) {
                            c.args = new String[m.groupCount() + 1];
                            for (int i = 0; i <= m.groupCount(); i++) {
                                c.args[i] = m.group(i);
                            }
                            route.handler.handle(c);
                            return;
                        }
                    }
                }
                c.error(pathKnown ? 405 : 404, "no " + c.method + " " + c.path);
            } catch (Refusal r) {
                c.error(r.status, r.getMessage());
            } catch (RuntimeException e) {
                c.error(400, e.toString());
            }
        } catch (IOException e) {
            System.err.println("Backend stand-in: " + c.path + ": " + e);
        } finally {
            c.close();
        }
    }

    // ---- drivers

    private void login(BackendServer.Call c) throws IOException {
        JsonObject body = c.json();
        String phone = str(body, "phone");
        JsonObject driver = byPhone(phone);
        if (driver == null) {
            throw new Refusal(404, "driver not found");
        }
        if (!str(driver, "password").equals(str(body, "password"))) {
            throw new Refusal(401, "wrong password");
        }
        if (driver.has("locked") && driver.get("locked").getAsBoolean()) {
            throw new Refusal(403, "driver locked");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("username", phone);
        reply.addProperty("phone", phone);
        reply.addProperty("type", "driver");
        reply.addProperty("userKey", str(driver, "id"));
        reply.addProperty("firstName", str(driver, "firstName"));
        reply.addProperty("lastName", str(driver, "lastName"));
        reply.addProperty("dob", str(driver, "dob"));
        reply.addProperty("mcId", str(driver, "mcid"));
        reply.addProperty("sessionToken", newSession(driver));
        reply.addProperty("tfaCode", sendCode(driver, phone));
        c.send(200, reply);
    }

    private void register(BackendServer.Call c) throws IOException {
        JsonObject body = c.json();
        String phone = required(body, "phone");
        required(body, "password");
        if (byPhone(phone) != null) {
            throw new Refusal(400, "phone already registered");
        }
        JsonObject driver = new JsonObject();
        driver.addProperty("id", ++lastId);
        for (String key : new String[]{"phone", "password", "firstName", "lastName", "dob", "mcid"}) {
            driver.addProperty(key, str(body, key));
        }
        driver.addProperty("createdAt", now());
        driver.addProperty("updatedAt", now());
        drivers.put(lastId, driver);
        JsonObject reply = new JsonObject();
        reply.addProperty("sessionToken", newSession(driver));
        reply.addProperty("tfaCode", sendCode(driver, phone));
        c.send(200, reply);
    }

    private void validateCode(BackendServer.Call c) throws IOException {
        checkCode(driver(c), c.query.get("tfaToken"));
        c.send(200, new JsonObject());
    }

    private void logout(BackendServer.Call c) throws IOException {
        driver(c);
        sessions.remove(c.header("X-DALSATO-Token"));
        c.send(200, new JsonObject());
    }

    private void requestPasswordReset(BackendServer.Call c) throws IOException {
        JsonObject driver = byPhone(c.query.get("phone"));
        if (driver == null) {
            throw new Refusal(404, "driver not found");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("tfaCode", sendCode(driver, str(driver, "phone")));
        reply.addProperty("message", "Code sent");
        c.send(200, reply);
    }

    private void confirmPasswordReset(BackendServer.Call c) throws IOException {
        JsonObject driver = byPhone(c.query.get("phone"));
        if (driver == null) {
            throw new Refusal(404, "driver not found");
        }
        checkCode(driver, c.query.get("tfaToken"));
        String temporary = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
        driver.addProperty("password", temporary);
        driver.addProperty("updatedAt", now());
        System.out.println("SMS to " + str(driver, "phone") + ": your temporary password is " + temporary);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("message", "Temporary password issued");
        reply.addProperty("newPassword", temporary);
        c.send(200, reply);
    }

    private void changePassword(BackendServer.Call c) throws IOException {
        JsonObject driver = driver(c);
        JsonObject body = c.json();
        if (!str(driver, "password").equals(str(body, "oldPassword"))) {
            throw new Refusal(401, "wrong password");
        }
        driver.addProperty("password", required(body, "newPassword"));
        driver.addProperty("updatedAt", now());
        c.send(200, new JsonObject());
    }

    private void requestPhoneChange(BackendServer.Call c) throws IOException {
        JsonObject driver = driver(c);
        JsonObject body = c.json();
        String newPhone = required(body, "newPhone");
        if (!str(driver, "phone").equals(str(body, "oldPhone")) || byPhone(newPhone) != null) {
            throw new Refusal(400, "phone change refused");
        }
        phoneChanges.put(id(driver), newPhone);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("message", "Code sent");
        reply.addProperty("tfaCode", sendCode(driver, newPhone));
        c.send(200, reply);
    }

    private void confirmPhoneChange(BackendServer.Call c) throws IOException {
        JsonObject driver = driver(c);
        JsonObject body = c.json();
        String newPhone = required(body, "newPhone");
        if (!newPhone.equals(phoneChanges.get(id(driver))) || byPhone(newPhone) != null) {
            throw new Refusal(400, "no such phone change");
        }
        checkCode(driver, str(body, "tfaToken"));
        phoneChanges.remove(id(driver));
        driver.addProperty("phone", newPhone);
        driver.addProperty("updatedAt", now());
        c.send(200, new JsonObject());
    }

    // ---- notifications

    private void submitFeedback(BackendServer.Call c) throws IOException {
        feedback.add(record(driver(c), c.json()));
        c.send(200, new JsonObject());
    }

    private void registerDevice(BackendServer.Call c) throws IOException {
        JsonObject driver = driver(c);
        String device = deviceToken(c.json());
        if (!devices.containsKey(id(driver))) {
            devices.put(id(driver), new HashSet<String>());
        }
        devices.get(id(driver)).add(device);
        c.send(200, new JsonObject());
    }

    private void deregisterDevice(BackendServer.Call c) throws IOException {
        JsonObject driver = driver(c);
        String device = deviceToken(c.json());
        if (devices.containsKey(id(driver))) {
            devices.get(id(driver)).remove(device);
        }
        c.send(200, new JsonObject());
    }

    private void pendingNotifications(BackendServer.Call c) throws IOException {
        long driverId = id(driver(c));
        JsonArray pending = new JsonArray();
        for (JsonObject n : notifications.values()) {
            if (lng(n, "DriverId") == driverId && !(n.has("ack") && n.get("ack").getAsBoolean())) {
                pending.add(n);
            }
        }
        c.send(200, pending);
    }

    private void acknowledgeNotification(BackendServer.Call c) throws IOException {
        JsonObject n = notifications.get(c.longArg(1));
        if (n == null || lng(n, "DriverId") != id(driver(c))) {
            throw new Refusal(404, "no such notification");
        }
        n.addProperty("ack", true);
        n.addProperty("ackDate", now());
        n.addProperty("updatedAt", now());
        c.send(200, n);
    }

    // ---- loads

    private void driverLoads(BackendServer.Call c) throws IOException {
        long driverId = id(driver(c));
        JsonArray list = new JsonArray();
        for (JsonObject load : loads.values()) {
            if (lng(load, "DriverId") == driverId) {
                list.add(view(load));
            }
        }
        c.send(200, list);
    }

    private void loadsPendingAck(BackendServer.Call c) throws IOException {
        long driverId = id(driver(c));
        JsonArray list = new JsonArray();
        Set<Long> seen = new HashSet<>();
        for (JsonObject update : loadUpdates) {
            if (lng(update, "driverId") == driverId && seen.add(lng(update, "loadId"))) {
                list.add(view(loads.get(lng(update, "loadId"))));
            }
        }
        c.send(200, list);
    }

    private void driverLoadUpdates(BackendServer.Call c) throws IOException {
        long driverId = id(driver(c));
        JsonArray list = new JsonArray();
        for (JsonObject update : loadUpdates) {
            if (lng(update, "driverId") == driverId) {
                JsonObject item = new JsonObject();
                item.addProperty("type", str(update, "type"));
                item.addProperty("loadId", lng(update, "loadId"));
                item.addProperty("timestamp", str(update, "timestamp"));
                list.add(item);
            }
        }
        c.send(200, list);
    }

    private void accept(BackendServer.Call c) throws IOException {
        JsonObject load = load(c, false);
        if (load.get("cancelled").getAsBoolean() || lng(load, "DeclineReasonId") > 0) {
            throw new Refusal(400, "load no longer offered");
        }
        load.addProperty("accepted", true);
        answered(c, load, "NEW_ASSIGNMENT", "RETENDER");
    }

    private void decline(BackendServer.Call c) throws IOException {
        JsonObject load = load(c, false);
        JsonObject body = c.json();
        long reason = lng(body, "reasonId");
        boolean known = false;
        for (JsonElement r : declineReasons) {
            known |= lng(r.getAsJsonObject(), "id") == reason;
        }
        if (!known) {
            throw new Refusal(400, "unknown decline reason");
        }
        load.addProperty("DeclineReasonId", reason);
        load.addProperty("declineDetails", str(body, "details"));
        load.addProperty("accepted", false);
        answered(c, load, "NEW_ASSIGNMENT", "RETENDER");
    }

    private void cancellationAck(BackendServer.Call c) throws IOException {
        JsonObject load = load(c, false);
        if (!load.get("cancelled").getAsBoolean()) {
            throw new Refusal(400, "load not cancelled");
        }
        if (str(load, "cancellationAck") == null) {
            load.addProperty("cancellationAck", deviceTime(c));
        }
        answered(c, load, "CANCELLATION");
    }

    private void reAssignmentAck(BackendServer.Call c) throws IOException {
        answered(c, load(c, true), "TRANSFER", "RETENDER");
    }

    private void markSynced(BackendServer.Call c) throws IOException {
        answered(c, load(c, false), "LOAD_UPDATED");
    }

    /** Sets startedAt or finishedAt to the device time sent with the call (kept if already set), or clears it. */
    private void setTime(BackendServer.Call c, String field, boolean set) throws IOException {
        JsonObject load = load(c, false);
        if (!set) {
            load.add(field, null);
        } else if (str(load, field) == null) {
            load.addProperty(field, deviceTime(c));
        }
        load.addProperty("updatedAt", now());
        c.send(200, view(load));
    }

    private void eventTime(BackendServer.Call c, String field) throws IOException {
        JsonObject load = load(c, false);
        String time = required(c.json(), field);
        for (JsonElement e : load.getAsJsonArray("Events")) {
            if (lng(e.getAsJsonObject(), "sequenceNum") == c.longArg(2)) {
                e.getAsJsonObject().addProperty(field, time);
                load.addProperty("updatedAt", now());
                c.send(200, view(load));
                return;
            }
        }
        throw new Refusal(404, "no such event");
    }

    private void updateLocation(BackendServer.Call c) throws IOException {
        JsonObject load = load(c, false);
        JsonObject ping = c.json();
        if (!ping.has("lat") || !ping.has("lon")) {
            throw new Refusal(400, "lat and lon needed");
        }
        if (!locations.containsKey(id(load))) {
            locations.put(id(load), new ArrayList<JsonObject>());
        }
        locations.get(id(load)).add(ping);
        c.send(200, new JsonObject());
    }

    /** The positions posted for the load, oldest first. */
    private void loadLocations(BackendServer.Call c) throws IOException {
        JsonArray list = new JsonArray();
        List<JsonObject> pings = locations.get(id(load(c, false)));
        if (pings != null) {
            for (JsonObject ping : pings) {
                list.add(ping);
            }
        }
        c.send(200, list);
    }

    /** Stores one page; the same type and page sent again replaces the earlier file. */
    private void uploadDocument(BackendServer.Call c) throws IOException {
        JsonObject load = load(c, true);
        Map<String, BackendServer.Part> parts = c.parts();
        BackendServer.Part picture = parts.get("picture");
        if (!parts.containsKey("docType") || !parts.containsKey("page") || picture == null
                || !parts.get("page").text().matches("\\d+")) {
            throw new Refusal(400, "docType, numeric page and picture needed");
        }
        String type = parts.get("docType").text();
        String page = parts.get("page").text();
        JsonObject document = null;
        for (JsonElement e : load.getAsJsonArray("LoadDocuments")) {
            JsonObject d = e.getAsJsonObject();
            if (type.equals(str(d, "documentType")) && page.equals(str(d, "page"))) {
                document = d;
            }
        }
        if (document == null) {
            document = new JsonObject();
            document.addProperty("id", ++lastId);
            document.addProperty("LoadId", id(load));
            document.addProperty("documentType", type);
            document.addProperty("page", page);
            document.addProperty("createdAt", now());
            load.getAsJsonArray("LoadDocuments").add(document);
        }
        document.addProperty("description", parts.containsKey("description") ? parts.get("description").text() : null);
        document.addProperty("originalFile", picture.fileName);
        document.addProperty("processingStatus", "Uploaded");
        document.addProperty("dateUploaded", now());
        document.addProperty("updatedAt", now());
        documentFiles.put(id(document), picture.bytes);
        c.send(200, document);
    }

    private void createAlert(BackendServer.Call c) throws IOException {
        JsonObject driver = driver(c);
        JsonObject load = load(c, false);
        JsonObject body = c.json();
        JsonObject alert = new JsonObject();
        alert.addProperty("id", ++lastId);
        alert.addProperty("DriverId", id(driver));
        alert.addProperty("LoadId", id(load));
        for (String key : new String[]{"comments", "lat", "lon", "createdDate", "completeAssignment"}) {
            alert.add(key, body.get(key));
        }
        alert.addProperty("submitted", false);
        alert.addProperty("createdAt", now());
        alert.addProperty("updatedAt", now());
        alerts.put(lastId, alert);
        alertImages.put(lastId, new ArrayList<byte[]>());
        c.send(200, alert);
    }

    private void addAlertImage(BackendServer.Call c) throws IOException {
        JsonObject alert = alert(c);
        BackendServer.Part picture = c.parts().get("picture");
        if (picture == null || picture.bytes.length == 0) {
            throw new Refusal(400, "picture needed");
        }
        alertImages.get(id(alert)).add(picture.bytes);
        alert.addProperty("images", alertImages.get(id(alert)).size());
        alert.addProperty("updatedAt", now());
        c.send(200, alert);
    }

    private void submitAlert(BackendServer.Call c) throws IOException {
        JsonObject alert = alert(c);
        alert.addProperty("submitted", true);
        alert.addProperty("updatedAt", now());
        // In place of the coordinator's notice.
        System.out.println("Problem report " + id(alert) + " on load " + c.args[1] + " submitted with "
                + alertImages.get(id(alert)).size() + " photo(s)");
        c.send(200, alert);
    }

    // ---- discounts and geocoding

    private void contactMe(BackendServer.Call c) throws IOException {
        discountRequests.add(record(driver(c), c.json()));
        c.send(200, new JsonObject());
    }

    /** Finds the held address written as the app writes it for Google ("line1,+city,+state,+zip,+ country"). */
    private void geocode(BackendServer.Call c) throws IOException {
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        String wanted = plain(c.query.get("address"));
        String key = c.query.get("key");
        // Any non-empty key passes here, unlike the Google Geocoding API, which answers
        // REQUEST_DENIED for a key it does not accept.
        if (key == null || key.isEmpty()) {
            reply.addProperty("status", "REQUEST_DENIED");
        } else {
            for (JsonObject load : loads.values()) {
                for (JsonElement e : load.getAsJsonArray("Events")) {
                    JsonObject a = e.getAsJsonObject().getAsJsonObject("Address");
                    String written = str(a, "addrLine1") + ", " + str(a, "city") + ", " + str(a, "stateProvince")
                            + " " + str(a, "postalCode") + ", " + str(a, "countryCode");
                    // Only an address held in a load event can match. It is compared after plain()
                    // drops case and everything but letters and digits, and only the first match
                    // is kept, so the reply has at most one result, always with location_type
                    // ROOFTOP. Google's service geocodes any address and can return several
                    // results with other location types.
                    if (results.size() == 0 && plain(written).equals(wanted)) {
                        JsonObject location = new JsonObject();
                        location.add("lat", a.get("latDegrees"));
                        location.add("lng", a.get("longDegrees"));
                        JsonObject geometry = new JsonObject();
                        geometry.addProperty("location_type", "ROOFTOP");
                        geometry.add("location", location);
                        JsonObject result = new JsonObject();
                        result.addProperty("place_id", "address-" + str(a, "id"));
                        result.addProperty("formatted_address", written);
                        result.add("types", new JsonArray());
                        result.getAsJsonArray("types").add("street_address");
                        result.add("geometry", geometry);
                        results.add(result);
                    }
                }
            }
            reply.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        }
        reply.add("results", results);
        c.send(200, reply);
    }

    // ---- helpers

    private void on(String methods, String path, Handler handler) {
        routes.add(new Route(methods, path, handler));
    }

    private void index(JsonObject seed, String key, Map<Long, JsonObject> into) {
        if (seed.has(key)) {
            for (JsonElement e : seed.getAsJsonArray(key)) {
                into.put(id(e.getAsJsonObject()), e.getAsJsonObject());
                lastId = Math.max(lastId, id(e.getAsJsonObject()));
            }
        }
    }

    /** Fills the keys the app needs that a seed may leave out. */
    private void fillLoad(JsonObject load) {
        for (String flag : new String[]{"accepted", "cancelled"}) {
            if (!load.has(flag)) {
                load.addProperty(flag, false);
            }
        }
        if (!load.has("LoadDocuments")) {
            load.add("LoadDocuments", new JsonArray());
        }
        for (JsonElement d : load.getAsJsonArray("LoadDocuments")) {
            d.getAsJsonObject().addProperty("LoadId", id(load));
            lastId = Math.max(lastId, id(d.getAsJsonObject()));
        }
        for (JsonElement e : load.getAsJsonArray("Events")) {
            JsonObject event = e.getAsJsonObject();
            event.addProperty("LoadId", id(load));
            if (!event.getAsJsonObject("Address").has("addrLine2")) {
                event.getAsJsonObject("Address").addProperty("addrLine2", "");
            }
            if (!event.has("Shipments")) {
                event.add("Shipments", new JsonArray());
            }
            for (JsonElement s : event.getAsJsonArray("Shipments")) {
                JsonObject shipment = s.getAsJsonObject();
                shipment.addProperty("LoadId", id(load));
                if (!shipment.has("EventShipment")) {
                    JsonObject link = new JsonObject();
                    link.addProperty("eventid", id(event));
                    link.addProperty("shipmentid", id(shipment));
                    shipment.add("EventShipment", link);
                }
            }
        }
    }

    /** The load as the app reads it: with its driver, carrier and coordinator. */
    private JsonObject view(JsonObject load) {
        JsonObject out = load.deepCopy();
        JsonObject holder = drivers.get(lng(load, "DriverId"));
        JsonObject driver = new JsonObject();
        for (String key : new String[]{"id", "firstName", "lastName", "phone", "dob", "createdAt", "updatedAt"}) {
            driver.add(key, holder.get(key));
        }
        out.add("Driver", driver);
        out.addProperty("driverName", str(holder, "firstName") + " " + str(holder, "lastName"));
        out.add("Carrier", carriers.get(lng(load, "CarrierId")));
        out.add("TransportationCordinator", coordinators.get(lng(load, "TransportationCordinatorId")));
        out.remove("PreviousDriverId");
        return out;
    }

    /** The driver whose session token the call carries; 401 otherwise. */
    private JsonObject driver(BackendServer.Call c) {
        Long id = sessions.get(c.header("X-DALSATO-Token"));
        if (id == null || !drivers.containsKey(id)) {
            throw new Refusal(401, "unknown session");
        }
        return drivers.get(id);
    }

    /** The load named in the path, held by the calling driver (or, if allowed, by the one before). */
    private JsonObject load(BackendServer.Call c, boolean previousDriverToo) {
        long driverId = id(driver(c));
        JsonObject load = loads.get(c.longArg(1));
        if (load == null || (lng(load, "DriverId") != driverId
                && !(previousDriverToo && lng(load, "PreviousDriverId") == driverId))) {
            throw new Refusal(404, "no such load");
        }
        return load;
    }

    private JsonObject alert(BackendServer.Call c) {
        JsonObject load = load(c, false);
        JsonObject alert = alerts.get(c.longArg(2));
        if (alert == null || lng(alert, "LoadId") != id(load)) {
            throw new Refusal(404, "no such critical alert");
        }
        return alert;
    }

    /** Removes the calling driver's updates of these types for the load, which the call answers. */
    private void answered(BackendServer.Call c, JsonObject load, String... types) throws IOException {
        long driverId = id(driver(c));
        for (int i = loadUpdates.size() - 1; i >= 0; i--) {
            JsonObject update = loadUpdates.get(i);
            if (lng(update, "driverId") == driverId && lng(update, "loadId") == id(load)
                    && Arrays.asList(types).contains(str(update, "type"))) {
                loadUpdates.remove(i);
            }
        }
        load.addProperty("updatedAt", now());
        c.send(200, view(load));
    }

    private JsonObject byPhone(String phone) {
        for (JsonObject driver : drivers.values()) {
            if (phone != null && phone.equals(str(driver, "phone"))) {
                return driver;
            }
        }
        return null;
    }

    private String newSession(JsonObject driver) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, id(driver));
        return token;
    }

    /** Makes a six-digit code and prints it in place of the text message. */
    private String sendCode(JsonObject driver, String phone) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(id(driver), code);
        System.out.println("SMS to " + phone + ": your verification code is " + code);
        return code;
    }

    private void checkCode(JsonObject driver, String code) {
        if (code == null || !code.equals(codes.get(id(driver)))) {
            throw new Refusal(400, "wrong code");
        }
        codes.remove(id(driver));
    }

    private static String deviceToken(JsonObject body) {
        String token = str(body, "deviceToken");
        if (token == null || token.isEmpty()) {
            throw new Refusal(400, "deviceToken needed");
        }
        return token;
    }

    private static JsonObject record(JsonObject driver, JsonObject body) {
        body.addProperty("DriverId", id(driver));
        body.addProperty("createdAt", now());
        return body;
    }

    private static String required(JsonObject body, String key) {
        String value = str(body, key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(400, key + " needed");
        }
        return value;
    }

    private static String plain(String text) {
        return text == null ? "" : text.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
    }

    private static long id(JsonObject o) {
        return lng(o, "id");
    }

    private static long lng(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** The device time the app sent with the call (what its own offline path would use), else now. */
    private static String deviceTime(BackendServer.Call c) {
        String sent = c.header("X-DALSATO-Timestamp");
        return sent != null && sent.matches(DATE_REGEX) ? sent : now();
    }
}
