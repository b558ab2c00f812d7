package com.teltedor.csw.modelbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs each call of Modelbase against the stand-in service in stubs/, started on a free port.
 */
class ModelbaseTest {
    static final String PROJECT = "stubs/example.properties";
    static final String HOST = "127.0.0.1";
    static Process service;
    static int port;
    Modelbase modelbase;

    /**
     * Binding port 0 lets the system pick a free port; the socket closes on return, so the number
     * is free but not held.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    @BeforeAll
    static void startService() throws IOException {
        port = freePort();
        service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/SimulationService.java", String.valueOf(port))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The stand-in prints one line once it listens.
        System.out.println(new BufferedReader(new InputStreamReader(service.getInputStream())).readLine());
    }

    @AfterAll
    static void stopService() {
        service.destroy();
    }

    @BeforeEach
    void connect() {
        modelbase = new Modelbase();
        assertEquals(0, modelbase.Init(HOST, port));
        assertEquals(0, modelbase.Connect());
    }

    @Test
    void initOpensTheSocketAndKeepsTheHostAndPort() {
        assertEquals(0, modelbase.Init());
        assertEquals(0, modelbase.Init(HOST));
    }

    @Test
    void connectChecksTheServiceOnANewSocket() {
        assertEquals(0, modelbase.Connect());
        assertEquals(0, modelbase.Start(PROJECT));
    }

    @Test
    void startRunsTheProject() {
        // A non-ASCII path takes more bytes than chars; the next request must still be understood.
        assertEquals(-5, modelbase.Start("stubs/missing-\u00fc.properties"));
        assertEquals(0, modelbase.Start(PROJECT));
    }

    @Test
    void startExRunsTheProjectWithItsOscFile() {
        assertEquals(0, modelbase.StartEx(PROJECT, "stubs/example.osc"));
    }

    @Test
    void pause() {
        assertEquals(0, modelbase.Start(PROJECT));
        assertEquals(0, modelbase.Pause());
    }

    @Test
    void continueAfterPause() {
        assertEquals(0, modelbase.Start(PROJECT));
        assertEquals(0, modelbase.Pause());
        assertEquals(0, modelbase.Continue());
    }

    @Test
    void step() {
        assertEquals(0, modelbase.Start(PROJECT));
        assertEquals(0, modelbase.Step(5));
    }

    @Test
    void stop() {
        assertEquals(0, modelbase.Start(PROJECT));
        assertEquals(0, modelbase.Stop());
    }

    @Test
    void getValuesReadsOneValuePerKey() {
        assertEquals(0, modelbase.Start(PROJECT));
        assertEquals(0, modelbase.SetValue("speed", 4.0));
        assertEquals(List.of(4.0, 0.0), modelbase.GetValues(List.of("speed", "temperature")));
    }

    @Test
    void setValuesWritesEachKeyItsValue() {
        assertEquals(0, modelbase.Start(PROJECT));
        assertEquals(0, modelbase.SetValues(List.of("speed", "altitude"), List.of(12.5, 300.0)));
        assertEquals(List.of(12.5, 300.0), modelbase.GetValues(List.of("speed", "altitude")));
    }

    @Test
    void getValueOfANameNeverSet() {
        assertEquals(0, modelbase.Start(PROJECT));
        assertEquals(0.0, modelbase.GetValue("temperature"));
    }

    @Test
    void setValue() {
        assertEquals(0, modelbase.Start(PROJECT));
        assertEquals(0, modelbase.SetValue("altitude", 7.5));
        assertEquals(7.5, modelbase.GetValue("altitude"));
    }

    @Test
    void clearValuesForgetsTheValues() {
        assertEquals(0, modelbase.Start(PROJECT));
        assertEquals(0, modelbase.SetValue("speed", 3.0));
        assertEquals(0, modelbase.ClearValues(List.of("speed")));
        assertEquals(0.0, modelbase.GetValue("speed"));
    }

    @Test
    void getReadableNames() {
        // Names come from the given file's readable list, in its order; no project has to be
        // started first.
        assertEquals(List.of("speed", "altitude", "temperature"), modelbase.GetReadableNames(PROJECT));
    }

    @Test
    void getWritableNames() {
        assertEquals(List.of("speed", "altitude"), modelbase.GetWritableNames(PROJECT));
    }

    @Test
    void getLastErrorCodeGivesTheLastRefusedRequestsStatus() {
        assertEquals(-5, modelbase.Start("stubs/missing.properties"));
        assertEquals(1, modelbase.GetLastErrorCode());
        assertEquals(0, modelbase.Start(PROJECT));
        assertEquals(-4, modelbase.Step(0));
        assertEquals(3, modelbase.GetLastErrorCode());
    }

    @Test
    void failuresGiveTheirResultsAndLeaveTheConnectionInStep() throws IOException {
        // Nothing listens on a port that was just freed, so Init fails with -1.
        assertEquals(-1, new Modelbase().Init(HOST, freePort()));
        assertEquals(-5, modelbase.Start("stubs/missing.properties"));
        assertEquals(-3, modelbase.SetValues(List.of("speed"), List.of()));
        assertEquals(0, modelbase.Start(PROJECT));
        assertNull(modelbase.GetValue("nope"));
        // Pause returning 0 shows that the unknown-name reply left nothing unread on the
        // connection.
        assertEquals(0, modelbase.Pause());
    }
}
