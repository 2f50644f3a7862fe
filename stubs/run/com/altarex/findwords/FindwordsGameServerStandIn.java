package com.altarex.findwords;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's server, which can't be had here: a small HTTP server on this machine. It
 * takes the posted MobileCommandWrapper JSON, reads cmdName and the params inside jsonContents,
 * keeps what it received and answers a GameRawResponse JSON: status OK for the two commands it
 * knows, NOK with a reason for any other. The app's URL stays; its HTTP reaches this server through
 * the JVM's proxy settings (http.proxyHost, http.proxyPort).
 */
public class FindwordsGameServerStandIn {

    /**
     * One command as the server received it.
     */
    public static class Received {
        public final String cmdName;
        public final Map<String, Object> params;

        Received(String cmdName, Map<String, Object> params) {
            this.cmdName = cmdName;
            this.params = params;
        }
    }

    private static FindwordsGameServerStandIn running;

    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final ObjectMapper json = new ObjectMapper();
    private final HttpServer server;

    private FindwordsGameServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server once, on a free port, and points the app's HTTP at it.
     */
    public static synchronized FindwordsGameServerStandIn start() {
        try {
            if (running == null) running = new FindwordsGameServerStandIn();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        running.useAsProxy();
        return running;
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new LinkedHashMap<>();
        try {
            Map<String, Object> wrapper = json.readValue(exchange.getRequestBody(), Map.class);
            String cmdName = (String) wrapper.get("cmdName");
            Map<String, Object> params = json.readValue((String) wrapper.get("jsonContents"), Map.class);
            received.add(new Received(cmdName, params));
            boolean known = "CmdFindwordsBoardResumed".equals(cmdName) || "CmdFindwordsBoardFinished".equals(cmdName);
            response.put("status", known ? "OK" : "NOK");
            if (!known) response.put("reason", "Unknown command: " + cmdName);
            response.put("responseId", received.size());
            response.put("originalCmdName", cmdName);
        } catch (Exception e) {
            response.put("status", "NOK");
            response.put("reason", "Bad request: " + e.getMessage());
        }
        byte[] body = json.writeValueAsBytes(response);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
