/*
 * Drives a connection through three phases. First it connects to the server. Then it sends the
 * subclass's connect request; onWritable calls onTunnelEstablished when those bytes to the server
 * fully drain. Finally it relays: bytes read from one channel are transformed and written to the
 * other. Both channels carry this tunnel as their attachment, and onReadable and onWritable tell
 * the sides apart by comparing key.channel() with channel. After each event, updateInterest
 * recomputes the interest ops, which applies back-pressure and finishes the close.
 */
package app.tunnel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * One proxied connection over NIO: the local client's channel on one side, the channel to the
 * server on the other. Subclasses speak the server's protocol (connect request, encrypt, decrypt).
 * Every call comes from the thread that runs the selector.
 */
public abstract class BaseTunnel {
    private static final int BUFFER_SIZE = 8192;

    protected InetSocketAddress destAddress;
    private InetSocketAddress serverAddress;
    private Selector selector;
    private SocketChannel channel;
    private SocketChannel localChannel;
    // Bytes the server (pending) or the client (localPending) has not taken yet.
    private ByteBuffer pending;
    private ByteBuffer localPending;
    /**
     * Client bytes to send once the tunnel is established; cleared after that one send.
     */
    private ByteBuffer firstData;
    // Room for what encryption adds to a full read.
    private ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE + 64);
    /**
     * established means onTunnelEstablished has run; closing means one side hit end of stream;
     * disposed means both channels are closed.
     */
    private boolean established;
    private boolean closing;
    private boolean disposed;

    public BaseTunnel(InetSocketAddress server, Selector selector) throws IOException {
        this.serverAddress = server;
        this.selector = selector;
        // Opens the server channel in non-blocking mode but does not connect it. That gives the
        // caller a chance to use getChannel first; LocalProxy protects its socket there.
        this.channel = SocketChannel.open();
        this.channel.configureBlocking(false);
    }

    public SocketChannel getChannel() {
        return channel;
    }

    /**
     * Connects to the server for the client on local; firstData goes to dest once the tunnel is
     * established, then bytes flow both ways.
     */
    public void connect(SocketChannel local, InetSocketAddress dest, ByteBuffer firstData) throws IOException {
        this.localChannel = local;
        this.destAddress = dest;
        this.firstData = firstData;
        local.configureBlocking(false);
        // The client channel joins the selector with no interest and this tunnel as attachment.
        // This replaces any earlier attachment, such as LocalProxy's head buffer, and nothing is
        // read from the client until establishment.
        local.register(selector, 0, this);
        // A non-blocking connect may finish at once, in which case the connect request goes out
        // right away. Otherwise it finishes later, signalled by OP_CONNECT.
        if (channel.connect(serverAddress)) {
            onConnectable();
        } else {
            channel.register(selector, SelectionKey.OP_CONNECT, this);
        }
    }

    public void onConnectable() throws IOException {
        // isConnected is the subclass's check. When the TCP connect completes and isConnected is
        // false, this registers 0 interests (dropping OP_CONNECT) and hands the shared buffer to
        // sendConnectRequest. If finishConnect returns false, OP_CONNECT stays set and the next
        // selection calls here again.
        if (channel.finishConnect() && !isConnected()) {
            channel.register(selector, 0, this);
            sendConnectRequest(buffer);
        }
    }

    /** Reads from the side the key belongs to and passes it on; returns the bytes read. */
    public int onReadable(SelectionKey key) throws IOException {
        buffer.clear();
        // Reads are capped at BUFFER_SIZE, leaving the 64 spare bytes above the limit; at most
        // 8192 bytes move per event.
        buffer.limit(BUFFER_SIZE);
        int n = ((SocketChannel) key.channel()).read(buffer);
        if (n < 0) {
            // End of stream on either side stops all reading; updateInterest disposes the tunnel
            // once both pending buffers are empty.
            closing = true;
        } else if (n > 0) {
            buffer.flip();
            if (key.channel() == channel) {
                decrypt(buffer);
                // Server to client. The shared buffer is reused on the next read, so whatever the
                // client does not take now is copied into localPending. localPending is null at
                // this point, because the server is read only while it is.
                localPending = send(localChannel, buffer, true);
            } else {
                encrypt(buffer);
                // Client to server goes through write, which likewise copies any remainder into
                // pending; the client is read only while pending is null.
                write(buffer, true);
            }
        }
        updateInterest();
        // End of stream counts as 0, so the caller's running total never goes down.
        return Math.max(n, 0);
    }

    public void onWritable(SelectionKey key) throws IOException {
        if (key.channel() == channel) {
            // pending is already its own buffer, so it is flushed in place. The first time it
            // fully drains before establishment, the connect request is out and the tunnel becomes
            // established. onTunnelEstablished sets the new interests itself, hence the early
            // return.
            if (write(pending, false) && !established) {
                onTunnelEstablished();
                return;
            }
        } else {
            // Client side: the rest of localPending is written. Once it drains, localPending
            // becomes null, which re-enables reading from the server.
            localPending = send(localChannel, localPending, false);
        }
        updateInterest();
    }

    /** Writes to the server; what it does not take now is kept (copied if asked) for later. */
    protected boolean write(ByteBuffer data, boolean copyRemainder) throws IOException {
        // With copyRemainder false, the same buffer is kept as pending, its position at the first
        // unsent byte; the result is true only when everything went out.
        pending = send(channel, data, copyRemainder);
        return pending == null;
    }

    protected void onTunnelEstablished() throws IOException {
        established = true;
        // Client bytes that arrived with the request head go first, through the same encrypt path
        // as relayed data, via the shared buffer of capacity BUFFER_SIZE + 64.
        if (firstData != null && firstData.hasRemaining()) {
            buffer.clear();
            buffer.put(firstData);
            buffer.flip();
            encrypt(buffer);
            write(buffer, true);
        }
        // Cleared so the initial data is sent only once.
        firstData = null;
        updateInterest();
    }

    protected void waitForWrite() throws IOException {
        updateInterest();
    }

    public void dispose() {
        // Both updateInterest and LocalProxy's close path can reach dispose, possibly once per
        // channel; this guard lets the channels close and release run only once.
        if (disposed) {
            return;
        }
        disposed = true;
        close(channel);
        close(localChannel);
        release();
    }

    // A side is read only while the other has taken everything; after an end of stream the rest is
    // flushed and the tunnel closed.
    private void updateInterest() throws IOException {
        // The close waits until both directions are flushed. Example: the client hangs up while
        // 300 bytes still wait for the server. pending keeps OP_WRITE set until those bytes drain,
        // and the update after that disposes the tunnel.
        if (closing && pending == null && localPending == null) {
            dispose();
            return;
        }
        int toServer = pending != null ? SelectionKey.OP_WRITE : 0;
        // Before establishment, only the server channel waits, and only to finish writing the
        // connect request. The client channel stays registered with no interest, so its bytes
        // queue in the socket.
        if (!established) {
            channel.register(selector, toServer, this);
            return;
        }
        int toLocal = localPending != null ? SelectionKey.OP_WRITE : 0;
        // Back-pressure: a side is read only while the opposite direction has nothing pending.
        // Example: with 500 bytes in localPending, the server channel loses OP_READ, and the
        // client channel gets OP_WRITE, plus OP_READ while nothing waits for the server.
        channel.register(selector, toServer | (toLocal == 0 && !closing ? SelectionKey.OP_READ : 0), this);
        localChannel.register(selector, toLocal | (toServer == 0 && !closing ? SelectionKey.OP_READ : 0), this);
    }

    private static ByteBuffer send(SocketChannel target, ByteBuffer data, boolean copyRemainder) throws IOException {
        // Writes until the data is gone or a non-blocking write takes 0 bytes.
        while (data.hasRemaining() && target.write(data) > 0) {
        }
        if (!data.hasRemaining()) {
            return null;
        }
        // Otherwise the caller's own buffer is kept, positioned at the first unsent byte.
        if (!copyRemainder) {
            return data;
        }
        // The unsent tail is copied into a buffer of exactly that size and flipped, ready to write
        // later.
        ByteBuffer rest = ByteBuffer.allocate(data.remaining());
        rest.put(data);
        rest.flip();
        return rest;
    }

    private static void close(SocketChannel target) {
        try {
            if (target != null) {
                target.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected abstract void encrypt(ByteBuffer data);

    protected abstract void decrypt(ByteBuffer data);

    protected abstract void sendConnectRequest(ByteBuffer data) throws IOException;

    protected abstract void release();

    protected abstract boolean isConnected();
}
