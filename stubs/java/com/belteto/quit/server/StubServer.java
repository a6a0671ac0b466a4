// A stand-in for the app's server: a small in-memory server for the paths the app's tasks call.
package com.belteto.quit.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registers patients, takes their logs and answers with the program, counts waits, keeps test
 * results and gives global statistics. Everything lives in memory.
 */
public class StubServer {
    /** The waking day the interval is spread over, in seconds. */
    private static final int WAKING_DAY = 16 * 60 * 60;

    private final int port;
    private HttpServer server;
    private final Map<String, Patient> patients = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /**
     * Stand-in for a failed request: the status and message to answer with.
     */
    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** port 0 takes any free port. */
    public StubServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The patient with this uid, or null. */
    public synchronized Patient getPatient(String uid) {
        return patients.get(uid);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        stub.start();
        System.out.println("Stub server listening on http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + stub.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        try {
            answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), read(exchange));
        } catch (Failure f) {
            status = f.status;
            answer = new JsonObject();
            answer.addProperty("error", f.getMessage());
        } catch (RuntimeException e) {
            // Gson throws on a malformed body or a value of the wrong type.
            status = 400;
            answer = new JsonObject();
            answer.addProperty("error", "bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        return body;
    }

    private synchronized JsonObject route(String method, String path, String body) throws Failure {
        String[] parts = path.replaceAll("/+$", "").split("/");
        // parts: "", "api", "v1", then the resource
        if (parts.length < 4 || !parts[1].equals("api") || !parts[2].equals("v1"))
            throw new Failure(404, "unknown path " + path);

        if (parts[3].equals("statistics") && parts.length == 4) {
            expect(method, "GET");
            return statistics();
        }
        if (!parts[3].equals("patients"))
            throw new Failure(404, "unknown path " + path);

        expect(method, "POST");
        JsonObject data = parse(body);
        if (parts.length == 4)
            return register(data);

        Patient patient = patients.get(parts[4]);
        if (patient == null)
            throw new Failure(404, "unknown patient " + parts[4]);
        String rest = "";
        for (int i = 5; i < parts.length; i++)
            rest += "/" + parts[i];
        switch (rest) {
            case "/programs":
                return program(patient, data);
            case "/programs/agreed_to_wait":
                JsonObject waited = new JsonObject();
                waited.addProperty("agreed_to_wait", patient.waits());
                return waited;
            case "/set_quota":
                patient.quota = data.get("quota").getAsInt();
                JsonObject quota = new JsonObject();
                quota.addProperty("quota", patient.quota);
                return quota;
            case "/test_results":
                patient.testResults = data.getAsJsonArray("test_results");
                JsonObject stored = new JsonObject();
                stored.addProperty("test_results", patient.testResults.size());
                return stored;
            default:
                throw new Failure(404, "unknown path " + path);
        }
    }

    private static void expect(String method, String expected) throws Failure {
        if (!method.equals(expected))
            throw new Failure(405, method + " not allowed");
    }

    private static JsonObject parse(String body) throws Failure {
        JsonElement element = JsonParser.parseString(body);
        if (!element.isJsonObject())
            throw new Failure(400, "a JSON object is expected");
        return element.getAsJsonObject();
    }

    /** POST /api/v1/patients: a new patient whose quota starts at the cigarettes per day. */
    private JsonObject register(JsonObject data) throws Failure {
        if (!data.has("sex") || !data.has("cigarettes_per_day") || !data.has("smoking_history"))
            throw new Failure(400, "sex, cigarettes_per_day and smoking_history are required");
        Patient patient = new Patient(UUID.randomUUID().toString(), String.format("%06d", random.nextInt(1000000)),
                data.get("sex").getAsString(), data.get("cigarettes_per_day").getAsInt(),
                data.get("smoking_history").getAsString());
        patients.put(patient.uid, patient);

        JsonObject registered = new JsonObject();
        registered.addProperty("uid", patient.uid);
        registered.addProperty("secret_code", patient.secretCode);
        JsonObject answer = new JsonObject();
        answer.add("patient", registered);
        return answer;
    }

    /**
     * POST /api/v1/patients/<uid>/programs keeps the day's log and answers with the program:
     * - quota: one less when the synced day's "smoke" entries kept to the quota (not below 0);
     * - interval_len: the 16-hour waking day divided by the quota (at least 1), in seconds; ds a
     *   quarter of it;
     * - sr: the percentage of all synced urges the patient waited out ("wait_interval");
     * - matrix: for each urge and stress (1-5 each; key e.g. "34", as ProgrammHelper asks) a
     *   cigarette is allowed, at any interval, while the remaining time (minutes) is below
     *   (urge + stress) / 20 of the program's interval, and refused from there on.
     */
    private JsonObject program(Patient patient, JsonObject data) {
        JsonObject statistics = data.getAsJsonObject("statistics");
        int smokes = 0;
        for (Map.Entry<String, JsonElement> entry : statistics.entrySet()) {
            JsonObject log = entry.getValue().getAsJsonObject();
            patient.statistics.put(entry.getKey(), log);
            if ("smoke".equals(Patient.response(log)))
                smokes++;
        }
        patient.syncs++;
        patient.lastSyncSmokes = smokes;
        if (smokes <= patient.quota && patient.quota > 0)
            patient.quota--;

        int intervalLen = WAKING_DAY / Math.max(patient.quota, 1);
        int total = patient.statistics.size();
        int sr = total == 0 ? 0 : patient.waits() * 100 / total;

        double intervalMinutes = intervalLen / 60;
        JsonObject matrix = new JsonObject();
        for (int urge = 1; urge <= 5; urge++) {
            for (int stress = 1; stress <= 5; stress++) {
                double allowedUpTo = intervalMinutes * (urge + stress) / 20.0;
                JsonArray rows = new JsonArray();
                rows.add(row(0, null, 0, allowedUpTo, true));
                rows.add(row(0, null, allowedUpTo, null, false));
                matrix.add(urge + "" + stress, rows);
            }
        }

        JsonObject program = new JsonObject();
        program.add("matrix", matrix);
        program.addProperty("ds", intervalLen / 4);
        program.addProperty("sr", sr);
        program.addProperty("quota", patient.quota);
        program.addProperty("interval_len", intervalLen);
        JsonObject answer = new JsonObject();
        answer.add("program", program);
        return answer;
    }

    private static JsonObject row(double intervalStart, Double intervalEnd, double remainingStart, Double remainingEnd,
                                  boolean allowed) {
        JsonObject row = new JsonObject();
        row.add("i", band(intervalStart, intervalEnd));
        row.add("r", band(remainingStart, remainingEnd));
        row.addProperty("a", allowed);
        return row;
    }

    /** A band from s to e; without e it has no upper end. */
    private static JsonObject band(double start, Double end) {
        JsonObject band = new JsonObject();
        band.addProperty("s", start);
        if (end != null)
            band.addProperty("e", end);
        return band;
    }

    /**
     * GET /api/v1/statistics/: counts over all patients. A not smoking account is a synced one
     * whose last synced day has no "smoke" entry; today's rejected cigarettes are the
     * "wait_interval" entries dated today.
     */
    private JsonObject statistics() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int synced = 0, notSmoking = 0, notSmoked = 0, todayRejected = 0;
        for (Patient patient : patients.values()) {
            if (patient.syncs > 0) {
                synced++;
                if (patient.lastSyncSmokes == 0)
                    notSmoking++;
            }
            for (Map.Entry<String, JsonObject> entry : patient.statistics.entrySet()) {
                if ("wait_interval".equals(Patient.response(entry.getValue()))) {
                    notSmoked++;
                    if (entry.getKey().startsWith(today))
                        todayRejected++;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("synced_accounts", synced);
        answer.addProperty("not_smoking_accounts", notSmoking);
        answer.addProperty("not_smoked_count", notSmoked);
        answer.addProperty("today_rejected_cigarettes", todayRejected);
        return answer;
    }
}
