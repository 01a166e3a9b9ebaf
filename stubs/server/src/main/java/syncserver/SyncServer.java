package syncserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.concurrent.Executors;

/**
 * Stand-in for the company's sync server. It listens on 127.0.0.1 only and answers
 * POST /<method> (any path prefix is ignored) with a JSON object of named parameters in the body.
 *
 * Answers: 200 with the method's JSON object (returnValue false + pErros when the request is
 * refused or fails in the database), 404 for an unknown method, 405 for other HTTP verbs, 400 for a
 * body that is not a JSON object, 500 when EchoString cannot reach the database. Errors other than
 * 200 carry {"error": text}.
 *
 * Settings: port = first argument, else SYNC_PORT, else 8181. Database: SYNC_DB (file path on the
 * Firebird server), SYNC_FB_HOST (localhost), SYNC_FB_PORT (3050), SYNC_FB_USER (SYSDBA),
 * SYNC_FB_PASSWORD.
 */
public final class SyncServer {

    public static void main(String[] pArgs) throws IOException {
        int vPort = Integer.parseInt(pArgs.length > 0 ? pArgs[0] : env("SYNC_PORT", "8181"));
        String vDatabase = env("SYNC_DB", null);
        String vPassword = env("SYNC_FB_PASSWORD", null);
        if (vDatabase == null || vPassword == null) {
            System.err.println("SYNC_DB and SYNC_FB_PASSWORD must be set");
            System.exit(2);
        }
        Db vDb = new Db(env("SYNC_FB_HOST", "localhost"), Integer.parseInt(env("SYNC_FB_PORT", "3050")), vDatabase,
                env("SYNC_FB_USER", "SYSDBA"), vPassword);
        Methods vMethods = new Methods(vDb);

        HttpServer vServer = HttpServer.create(new InetSocketAddress("127.0.0.1", vPort), 0);
        vServer.createContext("/", pExchange -> handle(pExchange, vMethods));
        vServer.setExecutor(Executors.newFixedThreadPool(4));
        vServer.start();
        log("listening on http://127.0.0.1:" + vPort + "/ database " + vDb.url());
    }

    private static void handle(HttpExchange pExchange, Methods pMethods) throws IOException {
        long vStart = System.currentTimeMillis();
        String vPath = pExchange.getRequestURI().getPath();
        String vMethod = vPath.substring(vPath.lastIndexOf('/') + 1);
        int vStatus;
        JsonObject vAnswer;
        try {
            if (!"POST".equals(pExchange.getRequestMethod())) {
                vStatus = 405;
                vAnswer = error("use POST /<method> with a JSON object body");
            } else {
                JsonObject vParams = parseBody(pExchange);
                if (vParams == null) {
                    vStatus = 400;
                    vAnswer = error("the body must be a JSON object");
                } else {
                    vAnswer = run(pMethods, vMethod, vParams, user(pExchange));
                    vStatus = vAnswer == null ? 404 : vAnswer.has("error") ? 500 : 200;
                    if (vAnswer == null) vAnswer = error("unknown method " + vMethod);
                }
            }
        } catch (RuntimeException e) {
            vStatus = 500;
            vAnswer = error(String.valueOf(e));
        }
        byte[] vBytes = vAnswer.toString().getBytes(StandardCharsets.UTF_8);
        pExchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        pExchange.sendResponseHeaders(vStatus, vBytes.length);
        try (OutputStream vOut = pExchange.getResponseBody()) {
            vOut.write(vBytes);
        }
        String vResult = vAnswer.has("returnValue") && vAnswer.get("returnValue").isJsonPrimitive()
                && vAnswer.getAsJsonPrimitive("returnValue").isBoolean() && !vAnswer.get("returnValue").getAsBoolean()
                ? " refused: " + vAnswer.get("pErros").getAsString() : vAnswer.has("error") ? " " + vAnswer.get("error").getAsString() : "";
        log(vMethod + " " + vStatus + vResult + " (" + (System.currentTimeMillis() - vStart) + " ms)");
    }

    /** Runs the method; a failure becomes returnValue false + pErros (EchoString: an error answer). */
    private static JsonObject run(Methods pMethods, String pMethod, JsonObject pParams, String pUser) {
        try {
            return pMethods.call(pMethod, pParams, pUser);
        } catch (Exception e) {
            String vMessage = e.getMessage() == null ? e.toString() : e.getMessage();
            return pMethod.equals("EchoString") ? error(vMessage) : Methods.fail(vMessage);
        }
    }

    private static JsonObject parseBody(HttpExchange pExchange) throws IOException {
        String vBody = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (vBody.isEmpty()) return new JsonObject();
        try {
            JsonElement vElement = JsonParser.parseString(vBody);
            return vElement.isJsonObject() ? vElement.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The user name of a Basic Authorization header (recorded with the changes), or null. */
    private static String user(HttpExchange pExchange) {
        String vHeader = pExchange.getRequestHeaders().getFirst("Authorization");
        if (vHeader == null || !vHeader.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        try {
            String vCredentials = new String(Base64.getDecoder().decode(vHeader.substring(6).trim()), StandardCharsets.UTF_8);
            int vColon = vCredentials.indexOf(':');
            return vColon < 0 ? vCredentials : vCredentials.substring(0, vColon);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JsonObject error(String pText) {
        JsonObject vError = new JsonObject();
        vError.addProperty("error", pText);
        return vError;
    }

    private static String env(String pName, String pDefault) {
        String vValue = System.getenv(pName);
        return vValue == null || vValue.isEmpty() ? pDefault : vValue;
    }

    private static void log(String pText) {
        System.out.println(LocalDateTime.now().withNano(0) + " " + pText);
    }
}
