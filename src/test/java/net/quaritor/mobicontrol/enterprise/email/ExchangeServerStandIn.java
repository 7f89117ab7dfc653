package net.quaritor.mobicontrol.enterprise.email;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for an Exchange server, on this machine only: answers OPTIONS on the ActiveSync path
 * with the protocol versions it speaks (unless told to leave them out), or with the status it is
 * told to refuse with; and a FolderSync with the WBXML answer it is given.
 */
final class ExchangeServerStandIn implements AutoCloseable {
    private final HttpServer server;
    /**
     * These are volatile because the test thread sets them while the server's handler thread reads
     * them.
     */
    volatile int status = 200;
    volatile boolean easHeaders = true;
    volatile byte[] folderSync;

    ExchangeServerStandIn() throws IOException {
        // Port 0 takes any free port, on loopback only. A backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/Microsoft-Server-ActiveSync", exchange -> {
            // POST is answered only once a FolderSync body is set; until then it gets 501 below.
            if ("POST".equals(exchange.getRequestMethod()) && folderSync != null) {
                exchange.sendResponseHeaders(200, folderSync.length);
                exchange.getResponseBody().write(folderSync);
                exchange.close();
                return;
            }
            if ("OPTIONS".equals(exchange.getRequestMethod()) && status == 200 && easHeaders) {
                exchange.getResponseHeaders().add("MS-ASProtocolVersions", "2.5,12.0,12.1,14.0,14.1");
                exchange.getResponseHeaders().add("MS-ASProtocolCommands", "Sync,FolderSync,Ping");
            }
            // A length of -1 sends no body. Methods other than OPTIONS get 501.
            exchange.sendResponseHeaders("OPTIONS".equals(exchange.getRequestMethod()) ? status : 501, -1);
            exchange.close();
        });
        server.start();
    }

    /** The host the account's server setting names: this machine, at the server's port. */
    String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        // Stops without waiting for exchanges still in progress.
        server.stop(0);
    }
}
