/*
 * Stand-in for the maker's vehicle server, which commands real cars and is not rebuilt here. A
 * small HTTP server on this machine that answers the paths the phone program's requests use, from
 * an in-memory state seeded by vehicle-server.json: tokens for the user's password (401 for any
 * other), the user and the changes to their account, the vehicles and their attributes, status
 * and position, wake-up, mail and notification settings, PIN authentication,
 * vehicle settings, remote commands, which each vehicle keeps, each of which starts a service that
 * its poll path reports finished, after which the vehicle's status shows the command and the
 * parameters it was sent, the tariff settings and departure timers of its charge profile, the
 * journeys mailed to the user, each market's contacts, the address and weather of the places it
 * knows, and the maps web service's distance matrix.
 * Run it alone with
 * `java -cp <classes> standin.VehicleServer [port]`.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VehicleServer {
    public static final int PORT = 18765;
    public static final File DATA = new File("stubs/standin/vehicle-server.json");

    private static final Pattern VEHICLE_PATH = Pattern.compile("/if9/jlr/vehicles/([^/]+)/(.+)");
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final List<String> NO_PIN_SERVICES = Arrays.asList("HBLF", "VHS", "SWU");
    private static final List<String> VIN_PIN_SERVICES = Arrays.asList("ECC", "CP");
    private static final int PIN_TRIES = 5;
    private static final long COMMAND_MILLIS = 3000;

    private final ObjectNode state;
    private final Map<String, ObjectNode> services = new HashMap<>();
    private final Map<String, String> serviceCommands = new HashMap<>();
    private final Map<String, Long> serviceStarts = new HashMap<>();
    private final Map<String, JsonNode> serviceBodies = new HashMap<>();
    private HttpServer server;
    private int wrongPins;

    public VehicleServer(File data) throws IOException {
        state = (ObjectNode) JSON.readTree(data);
        // Services the vehicle itself started, such as a theft alert, stay active.
        for (JsonNode vehicle : state.get("vehicles")) {
            for (JsonNode serviceType : vehicle.path("activeServices")) {
                startService((ObjectNode) vehicle, null, serviceType.asText());
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new VehicleServer(DATA).start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Vehicle server stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }

    public VehicleServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        boolean post = "POST".equals(exchange.getRequestMethod());
        JsonNode user = state.get("user");
        Object reply;
        int code = 200;
        Matcher vehiclePath = VEHICLE_PATH.matcher(path);
        if (path.endsWith("/tokens") && post) {
            JsonNode request = JSON.readTree(body);
            boolean refresh = "refresh_token".equals(request.path("grant_type").asText());
            if (refresh || user.get("loginName").asText().equalsIgnoreCase(request.path("username").asText())
                    && user.get("password").asText().equals(request.path("password").asText())) {
                reply = object("access_token", UUID.randomUUID().toString(), "authorization_token", UUID.randomUUID().toString(),
                        "refresh_token", UUID.randomUUID().toString(), "expires_in", "86400");
            } else {
                code = 401;
                reply = object("errorLabel", "invalid_grant", "errorDescription", "Wrong user name or password");
            }
        } else if (path.endsWith("/clients") || path.endsWith("/app-version-check/compare")) {
            reply = path.endsWith("/clients") ? "" : object("state", "ALLOWED");
        } else if (path.matches("/if9/jlr/users/[^/]+/passwordreset") && post) {
            // A reset mail goes to a known user only; the server notes when it was asked for.
            boolean known = user.get("loginName").asText().equalsIgnoreCase(path.split("/")[4]);
            if (known) {
                ((ObjectNode) user).put("passwordResetRequested", now());
            }
            reply = null;
            code = known ? 200 : 404;
        } else if (path.equals("/privacy-policy")) {
            // The policy in force: its version as the reply's ETag, and its text in the body of a GET.
            JsonNode policy = state.get("privacyPolicy");
            exchange.getResponseHeaders().set("ETag", policy.get("version").asText());
            reply = "HEAD".equals(exchange.getRequestMethod()) ? null : JSON.createArrayNode().add(policy.get("text").asText());
        } else if (path.equals("/if9/jlr/users") && query != null) {
            String login = URLDecoder.decode(query.replaceFirst("^loginName=", ""), "UTF-8");
            reply = login.equalsIgnoreCase(user.get("loginName").asText()) ? publicUser(user) : null;
            code = reply == null ? 404 : 200;
        } else if (path.matches("/if9/jlr/users/[^/]+(/answers|/pin|/revoketokens)?") && post) {
            JsonNode changed = userChange((ObjectNode) user, path.substring("/if9/jlr/users/".length()), JSON.readTree(body));
            code = changed == null ? 404 : changed.has("errorLabel") ? 401 : 200;
            reply = code == 200 && !path.endsWith("/answers") ? null : changed;
        } else if (path.equals("/if9/jlr/users/" + user.get("userId").asText() + "/vehicles")) {
            ArrayNode vehicles = JSON.createArrayNode();
            for (JsonNode vehicle : state.get("vehicles")) {
                vehicles.add(object("userId", user.get("userId").asText(), "vin", vehicle.get("vin").asText(), "role", vehicle.get("role").asText()));
            }
            reply = JSON.createObjectNode().set("vehicles", vehicles);
        } else if (path.equals("/if9/jlr/markets")) {
            reply = JSON.createObjectNode().set("markets", state.get("markets"));
        } else if (path.startsWith("/if9/jlr/contactinfo/")) {
            // The customer service contacts of the market that the path names.
            JsonNode contacts = state.get("contactInfo").get(path.substring("/if9/jlr/contactinfo/".length()));
            reply = contacts == null ? null : JSON.createObjectNode().set("contactInfos", contacts);
            code = reply == null ? 404 : 200;
        } else if (path.startsWith("/if9/jlr/notifications/settings/") && vehicle(path.substring(path.lastIndexOf('/') + 1)) != null) {
            // The vehicle's notification settings; a change replaces each setting of its type.
            ArrayNode settings = vehicle(path.substring(path.lastIndexOf('/') + 1)).withArray("notificationSettings");
            for (JsonNode sent : post ? JSON.readTree(body).path("notificationSetting") : JSON.createArrayNode()) {
                for (int i = settings.size() - 1; i >= 0; i--) {
                    if (settings.get(i).path("notificationType").equals(sent.path("notificationType"))) {
                        settings.remove(i);
                    }
                }
                settings.add(sent);
            }
            reply = post ? null : JSON.createObjectNode().set("notificationSetting", settings);
            code = post ? 202 : 200;
        } else if (path.startsWith("/if9/jlr/geocode/reverse/") || path.startsWith("/if9/jlr/weather/")) {
            reply = place(path, query);
            code = reply == null ? 404 : 200;
        } else if (path.equals("/maps/api/distancematrix/json") && query != null) {
            reply = distanceMatrix(query);
        } else if (vehiclePath.matches() && vehicle(vehiclePath.group(1)) != null) {
            ObjectNode vehicle = vehicle(vehiclePath.group(1));
            String rest = vehiclePath.group(2);
            JsonNode command = state.get("commands").get(rest);
            if (rest.equals("attributes") && post) {
                // The nickname and registration number that the user gives the vehicle.
                JsonNode sent = JSON.readTree(body);
                for (String field : new String[] {"nickname", "registrationNumber"}) {
                    if (sent.hasNonNull(field)) {
                        ((ObjectNode) vehicle.get("attributes")).set(field, sent.get(field));
                    }
                }
                reply = null;
                code = 204;
            } else if (rest.equals("attributes") || rest.equals("status") || rest.equals("position")) {
                // By the time its status is read again, the vehicle has carried out the commands it was sent.
                if (rest.equals("status")) {
                    for (String id : new ArrayList<>(services.keySet())) {
                        if (services.get(id).get("vehicleId").asText().equals(vehicle.get("vin").asText())) {
                            finishService(vehicle, id, 0);
                        }
                    }
                }
                reply = vehicle.get(rest);
            } else if (rest.equals("subscriptionpackages")) {
                reply = JSON.createObjectNode().set("subscriptionPackages", vehicle.get("subscriptionPackages"));
            } else if (rest.equals("subscribedpackage")) {
                reply = vehicle.get("subscribedPackages").size() > 0 ? vehicle.get("subscribedPackages") : null;
                code = reply == null ? 404 : 200;
            } else if (rest.endsWith("/authenticate") && post) {
                // Honk and blink and the health status need no PIN: the programs send a fixed one for them.
                // Electric climate and charging are authorised with the last four characters of the VIN.
                JsonNode request = JSON.readTree(body);
                String vin = vehicle.get("vin").asText();
                boolean right = NO_PIN_SERVICES.contains(request.path("serviceName").asText())
                        || user.get("pin").asText().equals(request.path("pin").asText())
                        || VIN_PIN_SERVICES.contains(request.path("serviceName").asText()) && vin.substring(vin.length() - 4).equals(request.path("pin").asText());
                wrongPins = right ? 0 : wrongPins + 1;
                int triesLeft = Math.max(0, PIN_TRIES - wrongPins);
                reply = right ? object("token", UUID.randomUUID().toString()) : object("errorLabel", "InvalidCredentials",
                        "errorDescription", triesLeft > 0 ? "Incorrect PIN, tries left: " + triesLeft : "Incorrect PIN, PIN blocked");
                code = right ? 200 : 401;
            } else if (command != null && post) {
                // The vehicle keeps each command it was sent, in order.
                JsonNode sent = JSON.readTree(body);
                vehicle.withArray("received").addObject().put("command", rest).set("body", sent);
                reply = startService(vehicle, rest, command.get("serviceType").asText());
                ((ObjectNode) reply).set("serviceParameters", sent.has("serviceParameters") || !rest.equals("chargeProfile")
                        ? sent.path("serviceParameters") : chargeProfile(vehicle, sent));
                serviceBodies.put(((ObjectNode) reply).get("customerServiceId").asText(), sent);
                if (rest.equals("swu")) {
                    // A start schedules the vehicle's wake-up at its time, an end clears it.
                    vehicle.set("scheduledWakeup", "START".equals(sent.path("serviceCommand").asText()) ? sent.get("startTime") : null);
                }
            } else if (rest.startsWith("settings")) {
                // A vehicle setting as stored, or a change to one.
                ObjectNode settings = vehicle.with("settings");
                if (post) {
                    JsonNode setting = JSON.readTree(body);
                    settings.set(setting.path("key").asText(), setting);
                    reply = JSON.createObjectNode();
                } else {
                    reply = settings.get(rest.substring(rest.indexOf('/') + 1));
                    code = reply == null ? 404 : 200;
                }
            } else if (rest.equals("trips/export") && post) {
                // The journeys that the user had mailed to them, kept in order.
                for (JsonNode id : JSON.readTree(body).path("trips")) {
                    vehicle.withArray("exportedTrips").add(id);
                }
                reply = null;
            } else if (rest.startsWith("trips")) {
                reply = trips(vehicle, rest, exchange.getRequestMethod());
                code = reply == null ? 404 : 200;
            } else if (rest.equals("services")) {
                // Only the kinds that serviceName lists, if it is given, and then no content when none is active.
                String kinds = query == null ? "" : URLDecoder.decode(query, "UTF-8").replaceFirst(".*serviceName=([^&]*).*|.*", "$1");
                ArrayNode active = JSON.createArrayNode();
                for (ObjectNode service : services.values()) {
                    if (service.get("active").asBoolean() && service.get("vehicleId").asText().equals(vehicle.get("vin").asText())
                            && (kinds.isEmpty() || Arrays.asList(kinds.split(",")).contains(service.get("serviceType").asText()))) {
                        active.add("/vehicles/" + vehicle.get("vin").asText() + "/services/" + service.get("customerServiceId").asText());
                    }
                }
                reply = active.size() > 0 || kinds.isEmpty() ? JSON.createObjectNode().set("services", active) : null;
                code = reply == null ? 204 : 200;
            } else if (rest.equals("wakeuptime")) {
                // The vehicle's wake-up state, and the wake-up scheduled for it, if any.
                ObjectNode wakeup = vehicle.get("wakeup").deepCopy();
                if (vehicle.hasNonNull("scheduledWakeup")) {
                    wakeup.putObject("scheduleWakeup").put("wakeupTime", time(vehicle.get("scheduledWakeup").asLong()));
                }
                reply = wakeup;
            } else if (rest.startsWith("serviceConfiguration/")) {
                // A mail or text configuration (journey log export, security alerts): the targets that are on.
                String type = rest.substring(rest.indexOf('/') + 1);
                if (post) {
                    JsonNode sent = JSON.readTree(body);
                    ObjectNode configuration = vehicle.with("serviceConfigurations").putObject(type).put("serviceType", type).put("state", "ACTIVE");
                    ArrayNode targets = configuration.putArray("notificationTargets");
                    if (sent.path("mailActive").asBoolean()) {
                        targets.addObject().put("name", "mail").put("uri", "mailto:placeholder");
                    }
                    if (sent.path("smsActive").asBoolean()) {
                        targets.addObject().put("name", "sms").put("uri", "sms:placeholder");
                    }
                }
                reply = post ? null : vehicle.with("serviceConfigurations").has(type) ? vehicle.get("serviceConfigurations").get(type)
                        : object("serviceType", type, "state", "ACTIVE").set("notificationTargets", JSON.createArrayNode());
            } else if (rest.equals("tariffs") || rest.equals("departuretimers")) {
                // The tariff settings and the departure timers that the vehicle keeps from its charge profile.
                reply = rest.equals("departuretimers") ? JSON.createObjectNode().set("departureTimerSetting",
                        JSON.createObjectNode().set("timers", vehicle.withArray("departureTimers")))
                        : vehicle.has("tariffSettings") ? JSON.createObjectNode().set("tariffSettings", vehicle.get("tariffSettings")) : null;
                code = reply == null ? 404 : 200;
            } else if (rest.startsWith("services/") && services.containsKey(rest.substring(9))) {
                reply = finishService(vehicle, rest.substring(9), COMMAND_MILLIS);
            } else {
                reply = null;
                code = 204;
            }
        } else {
            reply = null;
            code = 404;
        }
        send(exchange, code, reply);
    }

    /** The trip list, one trip, a trip's route, or the deletion of a trip. */
    private JsonNode trips(ObjectNode vehicle, String rest, String method) {
        ArrayNode trips = (ArrayNode) vehicle.get("trips");
        String[] parts = rest.split("/");
        if (parts.length == 1) {
            ArrayNode list = JSON.createArrayNode();
            for (JsonNode trip : trips) {
                list.add(((ObjectNode) trip.deepCopy()).without("route"));
            }
            return JSON.createObjectNode().set("trips", list);
        }
        for (int i = 0; i < trips.size(); i++) {
            if (trips.get(i).get("id").asText().equals(parts[1])) {
                if ("DELETE".equals(method)) {
                    return trips.remove(i);
                }
                return parts.length > 2 ? JSON.createObjectNode().set("waypoints", trips.get(i).get("route"))
                        : ((ObjectNode) trips.get(i).deepCopy()).without("route");
            }
        }
        return null;
    }

    /**
     * Keeps the tariff settings and the departure timers that a charge profile carries, and gives
     * them as the service's parameters, as the vehicle reports them: a timer whose index the vehicle
     * does not hold, such as a new one, gets the lowest free index, one with a held index replaces
     * that timer, and a deleted timer is reported by its index alone.
     */
    private static ArrayNode chargeProfile(ObjectNode vehicle, JsonNode sent) {
        ArrayNode parameters = JSON.createArrayNode();
        if (sent.has("tariffSettings")) {
            vehicle.set("tariffSettings", sent.get("tariffSettings"));
            parameters.addObject().put("key", "TARIFF_SETTINGS").put("value", sent.get("tariffSettings").toString());
        }
        ArrayNode timers = vehicle.withArray("departureTimers");
        ArrayNode reported = JSON.createArrayNode();
        for (JsonNode timer : sent.path("departureTimerSetting").path("timers")) {
            ObjectNode kept = timer.deepCopy();
            int held = timerAt(timers, kept.path("timerIndex").asInt());
            if (held >= 0) {
                timers.remove(held);
            } else {
                int index = 1;
                while (timerAt(timers, index) >= 0) {
                    index++;
                }
                kept.put("timerIndex", index);
            }
            timers.add(kept);
            ObjectNode definition = reported.addObject().put("timerIndex", kept.get("timerIndex").asInt()).putObject("departureTimerDefinition");
            definition.put("timerType", kept.path("timerType").path("key").asText());
            definition.set("departureTime", kept.get("departureTime"));
            JsonNode target = kept.path("timerTarget");
            definition.putObject("timerTarget").put("singleDayOrRepeatSchedule", target.has("singleDay") ? target.get("singleDay").toString() : target.path("repeatSchedule").toString());
        }
        for (JsonNode index : sent.path("deleteDepartureTimers").path("timerIndexes")) {
            int held = timerAt(timers, index.asInt());
            if (held >= 0) {
                timers.remove(held);
            }
            reported.addObject().put("timerIndex", index.asInt());
        }
        if (reported.size() > 0) {
            parameters.addObject().put("key", "DEPARTURETIMER_SETTINGS").put("value", JSON.createObjectNode().set("timers", reported).toString());
        }
        return parameters;
    }

    /** Where the timer with the index stands in the list, or -1. */
    private static int timerAt(ArrayNode timers, int index) {
        for (int i = 0; i < timers.size(); i++) {
            if (timers.get(i).path("timerIndex").asInt() == index) {
                return i;
            }
        }
        return -1;
    }

    /**
     * From the places the server knows: the address of the one nearest to a position, the weather
     * service's key of the one nearest to a position, or the conditions at the place with a key,
     * observed now.
     */
    private JsonNode place(String path, String query) throws IOException {
        String[] parts = path.split("/");
        boolean forecast = path.startsWith("/if9/jlr/weather/forecasts/");
        String[] position = forecast ? new String[0] : path.startsWith("/if9/jlr/geocode/")
                ? new String[] {parts[5], parts[6]} : URLDecoder.decode(String.valueOf(query), "UTF-8").replaceFirst("^q=", "").split(",");
        JsonNode found = null;
        double nearest = Double.MAX_VALUE;
        for (JsonNode place : state.path("places")) {
            double distance = position.length < 2 ? (place.get("weather").get("Key").asText().equals(parts[parts.length - 1]) ? 0 : Double.MAX_VALUE)
                    : Math.hypot(place.get("latitude").asDouble() - Double.parseDouble(position[0]), place.get("longitude").asDouble() - Double.parseDouble(position[1]));
            if (distance < nearest) {
                nearest = distance;
                found = place;
            }
        }
        if (found == null) {
            return null;
        } else if (!forecast) {
            return path.startsWith("/if9/jlr/geocode/") ? found.get("address") : object("Key", found.get("weather").get("Key").asText());
        }
        ObjectNode conditions = ((ObjectNode) found.get("weather").deepCopy()).put("EpochTime", System.currentTimeMillis() / 1000).put("LocalObservationDateTime", now());
        return JSON.createArrayNode().add(conditions.without("Key"));
    }

    /**
     * The maps web service's distance matrix for one origin and one destination: this stand-in has
     * no road map, so it gives the great-circle distance, and the time to walk it at 5 km/h.
     */
    private static JsonNode distanceMatrix(String query) throws IOException {
        Map<String, double[]> points = new HashMap<>();
        for (String parameter : URLDecoder.decode(query, "UTF-8").split("&")) {
            String[] pair = parameter.split("=", 2);
            String[] coordinates = pair.length > 1 ? pair[1].split(",") : new String[0];
            if (coordinates.length == 2) {
                points.put(pair[0], new double[] {Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1])});
            }
        }
        double[] from = points.get("origins");
        double[] to = points.get("destinations");
        if (from == null || to == null) {
            return object("status", "INVALID_REQUEST");
        }
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
        long metres = Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
        ObjectNode element = object("status", "OK");
        element.set("distance", object("text", metres + " m").put("value", metres));
        element.set("duration", object("text", metres * 60 / 5000 + " mins").put("value", metres * 3600 / 5000));
        ObjectNode reply = object("status", "OK");
        // Echoes the coordinates, unlike the Distance Matrix API, which gives the addresses it
        // finds for them.
        reply.set("origin_addresses", JSON.createArrayNode().add(from[0] + "," + from[1]));
        reply.set("destination_addresses", JSON.createArrayNode().add(to[0] + "," + to[1]));
        reply.set("rows", JSON.createArrayNode().add(JSON.createObjectNode().set("elements", JSON.createArrayNode().add(element))));
        return reply;
    }

    /**
     * A change the user makes to their account: the update of the user (its current password must
     * be right; a new password, the contact, home address, market and marketing choices it sends
     * are kept), the answers that give a token for a change of PIN, the new PIN, or the tokens to
     * revoke, which are kept. A wrong password gets the error body; null for another user.
     */
    private static JsonNode userChange(ObjectNode user, String rest, JsonNode sent) {
        String[] parts = rest.split("/");
        boolean self = parts[0].equals(user.get("userId").asText()) || parts[0].equalsIgnoreCase(user.get("loginName").asText());
        String password = parts.length == 1 ? sent.path("authCredentials").path("password").asText(null) : sent.path("password").asText(null);
        if (!self) {
            return null;
        } else if (parts.length == 1 || parts[1].equals("answers")) {
            if (password != null && !password.equals(user.get("password").asText())) {
                return object("errorLabel", "InvalidCredentials", "errorDescription", "Wrong password");
            }
            for (String field : new String[] {"contact", "homeAddress", "homeMarket", "marketingOffersAccepted", "vhsMessagesAccepted", "marketingPrefsUpdatedAt"}) {
                if (parts.length == 1 && sent.hasNonNull(field)) {
                    user.set(field, sent.get(field));
                }
            }
            if (parts.length == 1 && sent.path("authCredentials").hasNonNull("newPassword")) {
                user.put("password", sent.get("authCredentials").get("newPassword").asText());
            }
        } else if (parts[1].equals("pin")) {
            user.put("pin", sent.path("pin").asText());
        } else {
            for (JsonNode token : sent.path("tokens")) {
                user.withArray("revokedTokens").add(token);
            }
        }
        return object("token", UUID.randomUUID().toString());
    }

    /** All that the server holds now. */
    public synchronized ObjectNode state() {
        return state;
    }

    /** The vehicle as the server holds it now. */
    public synchronized ObjectNode vehicle(String vin) {
        for (JsonNode vehicle : state.get("vehicles")) {
            if (vehicle.get("vin").asText().equals(vin)) {
                return (ObjectNode) vehicle;
            }
        }
        return null;
    }

    private static ObjectNode publicUser(JsonNode user) {
        ObjectNode shown = user.deepCopy();
        shown.remove("password");
        shown.remove("pin");
        return shown;
    }

    private ObjectNode startService(ObjectNode vehicle, String command, String serviceType) {
        String id = UUID.randomUUID().toString();
        ObjectNode service = object("customerServiceId", id, "status", "Started", "serviceType", serviceType,
                "vehicleId", vehicle.get("vin").asText(), "startTime", now(), "statusTimestamp", now());
        service.put("active", true);
        services.put(id, service);
        serviceCommands.put(id, command);
        serviceStarts.put(id, System.currentTimeMillis());
        return service;
    }

    /**
     * The first poll once the vehicle has had its seconds to carry out the command, or the next read
     * of its status, finds the service done and the vehicle changed by it: the
     * command's own status changes, then those of each service parameter it was sent, which either
     * names the status key that keeps the sent value or gives the changes for each value.
     */
    private ObjectNode finishService(ObjectNode vehicle, String id, long afterMillis) {
        ObjectNode service = services.get(id);
        if (serviceCommands.get(id) != null && !"Successful".equals(service.get("status").asText())
                && System.currentTimeMillis() - serviceStarts.get(id) >= afterMillis) {
            service.put("status", "Successful");
            service.put("active", false);
            JsonNode command = state.get("commands").get(serviceCommands.get(id));
            ObjectNode status = (ObjectNode) vehicle.get("status");
            setStatus(status, command.get("status"));
            for (JsonNode alert : status.path("vehicleAlerts")) {
                if (command.path("alerts").has(alert.get("key").asText())) {
                    ((ObjectNode) alert).put("active", command.get("alerts").get(alert.get("key").asText()).asBoolean());
                }
            }
            // A switch that the body names by its service command takes the state the body sends.
            JsonNode sent = serviceBodies.get(id);
            JsonNode switched = command.path("serviceCommands").path(sent == null ? "" : sent.path("serviceCommand").asText());
            if (switched.isTextual()) {
                setStatus(status, object(switched.asText(), sent.path("active").asText().toUpperCase(Locale.ROOT)));
            }
            for (JsonNode parameter : service.path("serviceParameters")) {
                JsonNode meaning = command.path("parameters").path(parameter.path("key").asText());
                setStatus(status, meaning.isTextual() ? object(meaning.asText(), parameter.path("value").asText())
                        : meaning.path(parameter.path("value").asText()));
            }
            status.put("lastUpdatedTime", now());
        }
        return service;
    }

    /** Sets the vehicle's status values that the changes name, adding those it does not have yet. */
    private static void setStatus(ObjectNode status, JsonNode changes) {
        for (Iterator<String> keys = changes.fieldNames(); keys.hasNext(); ) {
            String key = keys.next();
            ObjectNode entry = null;
            for (JsonNode existing : status.get("vehicleStatus")) {
                entry = existing.get("key").asText().equals(key) ? (ObjectNode) existing : entry;
            }
            if (entry == null) {
                entry = ((ArrayNode) status.get("vehicleStatus")).addObject().put("key", key);
            }
            entry.put("value", changes.get(key).asText());
        }
    }

    private static ObjectNode object(String... keysAndValues) {
        ObjectNode node = JSON.createObjectNode();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            node.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return node;
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }

    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static void send(HttpExchange exchange, int code, Object reply) throws IOException {
        byte[] bytes = reply == null ? new byte[0] : (reply instanceof String ? (String) reply : JSON.writeValueAsString(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, code == 204 || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
