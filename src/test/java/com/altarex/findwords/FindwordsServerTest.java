/*
 * Checks the commands the game posts to its server, as recorded by the driver's server, and that
 * each failed exchange ends in its callback with the main menu still current. Commands are
 * filtered by name from an index taken before the action, so only what that action sent is
 * checked. The failure test switches the proxy port to a local HttpServer whose status and body
 * change between posts, then to a closed port. It restores the driver's server as proxy
 * afterwards.
 */
package com.altarex.findwords;

import com.sun.net.httpserver.HttpServer;
import com.altarex.findwords.model.entity.FindwordsCurrentMatch;
import com.altarex.findwords.model.type.FindwordsScreenType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.altarex.findwords.model.type.FindwordsDifficultyType.EASY;
import static com.altarex.findwords.model.type.FindwordsDifficultyType.MEDIUM;
import static com.altarex.findwords.model.type.FindwordsLanguageType.EN;
import static org.junit.Assert.assertEquals;

/**
 * What the game posts to its server, and how it ends each failed exchange.
 */
@RunWith(RobolectricTestRunner.class)
public class FindwordsServerTest {

    /**
     * Returns the params of commands named cmdName received from index from onward, as the list
     * stands at the call. Callers therefore poll it inside waitUntil.
     */
    private static List<Map<String, Object>> commands(FindwordsFrameDriver driver, String cmdName, int from) {
        List<FindwordsGameServerStandIn.Received> received = driver.server.received;
        return received.subList(from, received.size()).stream()
                .filter(command -> command.cmdName.equals(cmdName)).map(command -> command.params).collect(Collectors.toList());
    }

    @Test
    public void openingABoardPostsBoardResumed() {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        // The received count before the action is the starting index, so commands from the launch
        // are ignored.
        int from = driver.server.received.size();
        FindwordsPlay.openBoardSelection(driver, MEDIUM);
        FindwordsPlay.openBoard(driver, 1);
        driver.waitUntil("BOARD_RESUMED", () -> commands(driver, "CmdFindwordsBoardResumed", from).size() == 1);
        Map<String, Object> params = commands(driver, "CmdFindwordsBoardResumed", from).get(0);
        // The posted params carry board 1, the difficulty by its name, the stored device id and an
        // appVersion of 1.
        assertEquals(1, params.get("boardSeqNum"));
        assertEquals("MEDIUM", params.get("diffType"));
        assertEquals(driver.onGl(() -> driver.game().prefsManager.getDevId()), params.get("deviceId"));
        assertEquals(1, params.get("appVersion"));
        driver.finish();
    }

    @Test
    public void finishingABoardPostsBoardFinishedTheFirstTimeOnly() throws Exception {
        FindwordsFrameDriver driver = FindwordsPlay.openMatch(EASY, 1);
        int from = driver.server.received.size();
        FindwordsPlay.finishBoard(driver);
        FindwordsCurrentMatch done = driver.game().currentMatch;
        driver.waitUntil("BOARD_FINISHED", () -> commands(driver, "CmdFindwordsBoardFinished", from).size() == 1);
        Map<String, Object> params = commands(driver, "CmdFindwordsBoardFinished", from).get(0);
        assertEquals(1, params.get("boardSeqNum"));
        assertEquals("EASY", params.get("diffType"));
        assertEquals(done.finishedTimeSeconds, params.get("timeSeconds"));
        assertEquals(done.finishedScore, params.get("score"));
        assertEquals(driver.onGl(() -> driver.game().prefsManager.getDevId()), params.get("deviceId"));

        int again = driver.server.received.size();
        // Board 1 is started again and won a second time with EASY.threeStarsScore. This must post
        // BOARD_RESUMED but no second BOARD_FINISHED.
        driver.onGl(() -> {
            driver.game().interMatchManager.startOrResumeMatch(false, 1, EASY, EN);
            driver.game().currentMatch.totalScore = EASY.threeStarsScore;
            driver.game().intraMatchManager.finishCurrentMatchVictory();
            return null;
        });
        driver.waitUntil("BOARD_RESUMED", () -> commands(driver, "CmdFindwordsBoardResumed", again).size() == 1);
        // The one-second sleep gives a late BOARD_FINISHED time to arrive before its absence is
        // asserted.
        Thread.sleep(1000);
        assertEquals(0, commands(driver, "CmdFindwordsBoardFinished", again).size());
        driver.finish();
    }

    /**
     * Posts BOARD_RESUMED and waits for the error code and the callback's log line.
     */
    private static void postAndExpect(FindwordsFrameDriver driver, String errorLog, String callbackLog) {
        // Logs are cleared so only this post's lines can satisfy the two waits.
        ShadowLog.clear();
        driver.onGl(() -> { driver.game().apiManager.doSendBoardResumed(1, EASY); return null; });
        driver.waitUntil(errorLog, () -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(errorLog)));
        driver.waitUntil(callbackLog, () -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(callbackLog)));
        driver.waitFrames(3);
        assertEquals(FindwordsScreenType.MAIN_MENU, driver.currentScreenType());
    }

    @Test
    public void eachFailedExchangeEndsInItsCallbackWithTheGameRunning() throws Exception {
        FindwordsFrameDriver driver = FindwordsPlay.launchToMainMenu();
        // One-element arrays hold the status and the body, so the handler lambda sees each change
        // made between posts. Port 0 binds any free port.
        final int[] status = {500};
        final String[] body = {""};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The proxy port is switched to this server's port, so the game's requests reach it.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            body[0] = "Internal error";
            // A 500 gives the non-200 error. A 200 with a NOK JSON reply goes to onResponseNOK. A
            // 200 with a body that is not JSON fails parsing. Every case except NOK ends in
            // onCommException.
            postAndExpect(driver, "API_HANDLE_HTTP_RESP_NOT_SUCCESS_200", "onCommException: API ERROR - doSendBoardResumed");

            status[0] = 200;
            body[0] = "{\"status\":\"NOK\",\"reason\":\"Unknown device\"}";
            postAndExpect(driver, "onResponseNOK: API ERROR - doSendBoardResumed", "onResponseNOK: API ERROR - doSendBoardResumed");

            body[0] = "<html>not JSON</html>";
            postAndExpect(driver, "API_ERROR_PARSING_RESPONSE_JSON", "onCommException: API ERROR - doSendBoardResumed");

            // Binding a free port and closing it at once leaves a port with nothing listening, so
            // the send itself fails.
            int closedPort;
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            System.setProperty("http.proxyPort", String.valueOf(closedPort));
            postAndExpect(driver, "API_SEND_HTTP_ERROR", "onCommException: API ERROR - doSendBoardResumed");
        } finally {
            // The finally block stops the server and points the proxy back at the driver's server
            // even when a check fails.
            server.stop(0);
            driver.server.useAsProxy();
        }
        driver.finish();
    }
}
