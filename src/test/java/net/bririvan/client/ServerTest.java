package net.bririvan.client;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** A test against its own server stand-in, started before each test and stopped after it; the location city a test sets is cleared. */
public abstract class ServerTest {

    protected StubServer server;

    @Before
    public void startServer() {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        System.clearProperty("bririvan.location.city");
        server.stop();
    }

    /** Points the app at a port where nothing answers, or back at the stand-in. */
    protected void serverDown(boolean down) {
        System.setProperty("bririvan.server", down ? "http://127.0.0.1:1" : server.getAddress());
    }
}
