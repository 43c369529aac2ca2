// Stand-in for the inverter device: a plain HTTP server on 127.0.0.1 answering the endpoints the app calls.
package com.ralmerix.inverter.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in for the inverter device (a device, not rebuilt), answering the endpoints the app
 * calls (network/RequestApi.kt) on 127.0.0.1. Its starting state is stubs/inverter/inverter-state.json,
 * read relative to the project dir: one object per endpoint. A GET answers that endpoint's current state;
 * a POST merges the body's non-null fields into it and answers {"status":0}; password.do answers status 0
 * when the posted code (or pwd) equals the state's code, 1 otherwise.
 */
public class InverterStandIn {

    private static final String STATE_FILE = "stubs/inverter/inverter-state.json";
    private static final List<String> GETS = Arrays.asList("showInfo.do", "pvInput.do", "gridMode.do",
            "workMode.do", "batteryMode.do", "wifi.do", "loadOutput.do", "faultyAlert.do", "devStatus.do", "general.do");
    private static final List<String> POSTS = Arrays.asList("pvInput.do", "gridMode.do", "workMode.do",
            "batteryMode.do", "wifi.do");

    private final JsonObject state;
    private final HttpServer server;

    /**
     * Starts serving at once; port 0 takes a free one (see getPort).
     */
    public InverterStandIn(int port) throws IOException {
        state = JsonParser.parseString(Files.readString(Paths.get(STATE_FILE))).getAsJsonObject();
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

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        String answer = null;
        if ("GET".equals(exchange.getRequestMethod()) && GETS.contains(name)) {
            synchronized (state) {
                answer = state.get(name).toString();
            }
        } else if ("POST".equals(exchange.getRequestMethod()) && (POSTS.contains(name) || name.equals("password.do"))) {
            JsonObject body = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (state) {
                if (name.equals("password.do")) {
                    JsonElement code = body.has("code") && !body.get("code").isJsonNull() ? body.get("code") : body.get("pwd");
                    answer = "{\"status\":" + (state.getAsJsonObject(name).get("code").equals(code) ? 0 : 1) + "}";
                } else {
                    for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                        if (!field.getValue().isJsonNull()) {
                            state.getAsJsonObject(name).add(field.getKey(), field.getValue());
                        }
                    }
                    answer = "{\"status\":0}";
                }
            }
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs it as its own process: args[0] is the port (0 = a free one); prints the port it took.
     */
    public static void main(String[] args) throws IOException {
        System.out.println(new InverterStandIn(Integer.parseInt(args[0])).getPort());
    }
}
