/*
 * Accepts app connections on a loopback port chosen by the system and runs a single-threaded
 * selector loop that dispatches on each key's attachment. A ByteBuffer marks a client whose
 * request head is still arriving; a BaseTunnel marks a relayed connection. Once a head is
 * complete, readRequest works out the destination and hands the client channel to a new
 * ShadowsocksTunnel, which takes over the attachment. stop only sets a flag and wakes the
 * selector; the loop itself closes every connection.
 */
package com.garrezo.vpn.tunnel;

import android.net.VpnService;
import android.util.Log;

import app.tunnel.BaseTunnel;

import com.garrezo.vpn.tunnel.shadowsocks.ShadowsocksConfig;
import com.garrezo.vpn.tunnel.shadowsocks.ShadowsocksTunnel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The HTTP proxy the VPN gives to apps, on 127.0.0.1: each CONNECT or plain proxied request is
 * relayed through a ShadowsocksTunnel to the server, on one selector thread.
 */
public class LocalProxy implements Runnable {
    private static final String TAG = "LocalProxy";
    private VpnService service;
    private ShadowsocksConfig config;
    private Selector selector;
    private ServerSocketChannel serverChannel;
    /**
     * Volatile because stop and getTraffic run on other threads. traffic is incremented only on
     * the selector thread, so there is no second writer.
     */
    private volatile boolean running = true;
    private volatile long traffic;

    public LocalProxy(VpnService service, ShadowsocksConfig config) throws IOException {
        this.service = service;
        this.config = config;
        selector = Selector.open();
        serverChannel = ServerSocketChannel.open();
        // Port 0 lets the system pick a free port, which getPort reports for the VPN's proxy
        // setting.
        serverChannel.bind(new InetSocketAddress("127.0.0.1", 0));
        serverChannel.configureBlocking(false);
        serverChannel.register(selector, SelectionKey.OP_ACCEPT);
        // Started last, because the selector thread uses selector and serverChannel right away.
        new Thread(this, TAG).start();
    }

    public int getPort() {
        return serverChannel.socket().getLocalPort();
    }

    /** Bytes relayed both ways so far. */
    public long getTraffic() {
        return traffic;
    }

    public void stop() {
        running = false;
        // wakeup makes a blocked select return, so the loop sees running as false and shuts down
        // on its own thread.
        selector.wakeup();
    }

    @Override
    public void run() {
        try {
            while (running) {
                selector.select();
                for (SelectionKey key : selector.selectedKeys()) {
                    handle(key);
                }
                // The selected-key set must be cleared by hand; otherwise the same keys would be
                // handled again on the next pass.
                selector.selectedKeys().clear();
            }
            // Iterates over a copy of the key set. A tunnel owns two keys, so it is disposed
            // twice, and dispose ignores every call after the first.
            for (SelectionKey key : new ArrayList<>(selector.keys())) {
                close(key);
            }
            selector.close();
            serverChannel.close();
        } catch (IOException e) {
            Log.e(TAG, "Proxy stopped", e);
        }
    }

    private void handle(SelectionKey key) {
        try {
            // A key may already be cancelled in this pass, for example when the other channel of
            // its tunnel was disposed.
            if (!key.isValid()) {
                return;
            }
            if (key.isAcceptable()) {
                SocketChannel client = serverChannel.accept();
                if (client != null) {
                    client.configureBlocking(false);
                    // Each new client gets its own 8192-byte head buffer as attachment, marking it
                    // as still reading its request.
                    client.register(selector, SelectionKey.OP_READ, ByteBuffer.allocate(8192));
                }
            } else if (key.attachment() instanceof ByteBuffer) {
                readRequest(key);
            } else if (key.isConnectable()) {
                ((BaseTunnel) key.attachment()).onConnectable();
            } else {
                // Any other key belongs to a tunnel, on either its server side or its client side.
                BaseTunnel tunnel = (BaseTunnel) key.attachment();
                if (key.isReadable()) {
                    // onReadable returns the bytes read on either side, so traffic sums both
                    // directions.
                    traffic += tunnel.onReadable(key);
                }
                // onReadable may have disposed the tunnel and cancelled this key; testing
                // readiness on a cancelled key would throw.
                if (key.isValid() && key.isWritable()) {
                    tunnel.onWritable(key);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Connection closed: " + e);
            // A failure ends only this connection, and the loop keeps serving others.
            // RuntimeException is caught too, so a malformed request line, bad port or bad URI
            // also lands here.
            close(key);
        }
    }

    // The request head decides where to go: "CONNECT host:port" is answered at once and then
    // relayed as is; a plain request goes on with its absolute URI cut to the path.
    private void readRequest(SelectionKey key) throws IOException {
        SocketChannel client = (SocketChannel) key.channel();
        ByteBuffer head = (ByteBuffer) key.attachment();
        // A read may bring only part of the head; bytes build up in the attachment across calls
        // until the blank line arrives.
        int n = client.read(head);
        if (n < 0) {
            throw new IOException("Client closed");
        }
        traffic += n;
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets, and
        // getBytes below restores the same bytes.
        String text = new String(head.array(), 0, head.position(), StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        if (end < 0) {
            // A full 8192-byte buffer with no blank line ends the connection.
            if (!head.hasRemaining()) {
                throw new IOException("Request head too long");
            }
            return;
        }
        int lineEnd = text.indexOf("\r\n");
        // The request line is split on spaces into method, target and version; for example,
        // "CONNECT h:443 HTTP/1.1".
        String[] line = text.substring(0, lineEnd).split(" ");
        InetSocketAddress dest;
        String first;
        if ("CONNECT".equalsIgnoreCase(line[0])) {
            // The port is taken after the last colon, so "h:8443" gives host h and port 8443.
            // createUnresolved does no lookup here.
            int colon = line[1].lastIndexOf(':');
            dest = InetSocketAddress.createUnresolved(line[1].substring(0, colon), Integer.parseInt(line[1].substring(colon + 1)));
            // Answered before the tunnel exists. The client's next bytes wait in its socket,
            // because the tunnel registers the client with no interest until establishment.
            client.write(ByteBuffer.wrap("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1)));
            // Anything the client sent after the head is kept and forwarded once the tunnel is up.
            first = text.substring(end + 4);
        } else {
            URI uri = URI.create(line[1]);
            // A URI without a port reports -1, so HTTP's default of 80 is used.
            dest = InetSocketAddress.createUnresolved(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort());
            String path = uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                path += "?" + uri.getRawQuery();
            }
            first = line[0] + " " + path + " " + line[2] + text.substring(lineEnd);
        }
        ShadowsocksTunnel tunnel = new ShadowsocksTunnel(config, selector);
        // protect keeps the tunnel's socket out of the VPN, so its traffic to the server does not
        // loop back into the tunnel; it must happen before connect.
        service.protect(tunnel.getChannel().socket());
        // From here on, the client key's attachment is the tunnel, so handle sends later events on
        // it down the tunnel branch.
        tunnel.connect(client, dest, ByteBuffer.wrap(first.getBytes(StandardCharsets.ISO_8859_1)));
    }

    private static void close(SelectionKey key) {
        // A tunnel closes both of its channels and releases its subclass state; any other key,
        // such as the server socket or a client still sending its head, just closes its own
        // channel.
        if (key.attachment() instanceof BaseTunnel) {
            ((BaseTunnel) key.attachment()).dispose();
        } else {
            try {
                key.channel().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
