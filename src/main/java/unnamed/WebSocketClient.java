/*
 * Implements the client side of a WebSocket over a Transport. Static helpers add the upgrade
 * request headers and check the server's 101 response, and completeHandshake builds a client and
 * starts its reader. Incoming data arrives through the anonymous WebSocketReader callbacks: text
 * goes to the listener, and binary messages go through queueOrSend, whose FrameDispatcher pass
 * calls back into dispatchFrame and sendBinary. The reader builds outgoing frames and frameWriter
 * writes them on the transport's executor, so initReader must run before any send. Both the pause
 * state and the executor come from the transport.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.UUID;

public class WebSocketClient implements WebSocket
{
    // 内部数据缓冲区
    public LinkedList<Frame> pendingFrames;

    // 该网络通道被用来传输WebSocket帧
    public Transport transport;
    public ConnectionOptions options;
    // 解析收到的WebSocket帧，并构造要发送的帧
    public WebSocketReader reader;

    public WebSocketClient(Transport transport)
    {
        this.transport = transport;
        frameWriter = new FrameWriter(transport);
    }

    public FrameWriter frameWriter;

    public WebSocket.Listener listener;

    public MessageCallback messageCallback;

    @Override
    public void setListener(WebSocket.Listener listener) {
            this.listener = listener;
    }

    @Override
    public void setMessageCallback(MessageCallback value) {
        messageCallback = value;
    }

    @Override
    public boolean isOpen() {
        return transport.isOpen();
    }

    @Override
    public void close() {
        transport.close();
    }

    // 先分发帧，未分发完的数据留在队列中
    public final void queueOrSend(Frame frame)
    {
        // With no backlog, the frame is dispatched at once without checking isPaused, and only
        // leftover payload starts a new queue.
        if(pendingFrames == null)
        {
            FrameDispatcher.dispatchAll(this, frame);

            if (frame.getPayloadLength() <= 0)
                return;

            pendingFrames = new LinkedList<Frame>();
            pendingFrames.add(frame);
            return;
        }

        pendingFrames.add(frame);
        // A new frame is appended before draining, so it cannot overtake older leftovers, and the
        // queue drains in arrival order until the transport pauses.
        while(!pendingFrames.isEmpty() && !isPaused())
        {
            Frame pending = pendingFrames.remove();
            FrameDispatcher.dispatchAll(this, pending);
            // A partly dispatched frame goes back to the head so its remaining payload is sent
            // before later frames, once the receiver takes more.
            if(pending.getPayloadLength() > 0) {
                pendingFrames.add(0, pending);
                break;
            }
        }

        // An empty queue is reset to null, so the next frame takes the direct path above.
        if(pendingFrames.size() == 0)
            pendingFrames = null;
    }

    @Override
    public void writePayload(OutgoingPayload payload) {
        frameWriter.writePayload(payload);
    }

    @Override
    public void connect() {
        transport.connect();
    }

    @Override
    public void dispatchFrame(Frame queuedFrame)
    {
        // FrameDispatcher calls this back, and the frame's data is sent as a new binary frame
        // built by the reader.
        sendBinary(queuedFrame.getData());
    }

    // 校验服务器的握手响应，通过时返回新的WebSocket，否则返回null
    public static WebSocket completeHandshake(Headers requestHeaders, Response response)
    {
        // Every failed check returns null rather than throwing: a missing response, a status other
        // than 101 Switching Protocols, or an Upgrade header that is not websocket in any letter
        // case.
        if (response == null)
            return null;
        if (response.getStatusCode() != 101)
            return null;

        if (!"websocket".equalsIgnoreCase(response.getHeaders().get("Upgrade")))
            return null;

        // The fixed GUID the WebSocket protocol appends to the client key, and the server must
        // answer with the Base64 of the SHA-1 of key plus GUID.
        String guid = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
        String challenge = response.getHeaders().get("Sec-WebSocket-Accept");
        if (challenge == null)
            return null;
        String key = requestHeaders.get("Sec-WebSocket-Key");
        if (key == null)
            return null;
        String expected = sha1Base64(key + guid).trim();
        if (!challenge.equalsIgnoreCase(expected))
            return null;

        String extensions = requestHeaders.get("Sec-WebSocket-Extensions");
        // Deflate is on only when the request asked for exactly this extension value, and the
        // response's extension header is not read.
        boolean deflate = extensions != null && extensions.equals("x-webkit-deflate-frame");

        WebSocketClient webSocket = new WebSocketClient(response.getTransport());

        webSocket.initReader(true, deflate);
        return webSocket;
    }

    public final void initReader(boolean client, boolean deflate) {
        reader = new WebSocketReader(transport) {
            @Override
            public void onBinaryFrame(byte[] data) {
                // Single binary frames are written straight back through frameWriter, while whole
                // binary messages go through queueOrSend.
                frameWriter.writeFrame(new Frame(data));
            }

            @Override
            public void onTextMessage(String message) {
                if (listener != null)
                    listener.onMessage(message);
            }

            @Override
            public void onBinaryMessage(byte[] data) {
                queueOrSend(new Frame(data));
            }

            @Override
            public void onClose(int code, String reason) {
                // A close from the peer closes the transport, and no close reply is written here.
                transport.close();
            }

            @Override
            public void onPing(String message) {
                // 无需处理
            }

            @Override
            public void onPong(String message) {
                // 无需处理
            }

            @Override
            public void onError(Exception e) {
                // The callback is read once into a local, so a concurrent setMessageCallback
                // cannot swap it between the check and the call.
                MessageCallback callback = messageCallback;
                if (callback != null) {
                    callback.onError(e);
                }
            }
        };
        // The reader is started and configured before a paused transport resumes, so data arriving
        // afterwards already has a parser.
        reader.start(client);
        reader.setDeflate(deflate);
        if (transport.isPaused()) {
            transport.resume();
        }
    }

    public static void addHandshakeHeaders(Request request, String... protocol) {
        Headers headers = request.getHeaders();
        // The key is the 16 bytes of a random UUID in unwrapped Base64, which gives 24 characters
        // including padding.
        String key = Base64.encodeToString(uuidToBytes(UUID.randomUUID()), Base64.NO_WRAP);
        headers.set("Sec-WebSocket-Version", "13");
        headers.set("Sec-WebSocket-Key", key);
        headers.set("Sec-WebSocket-Extensions", "x-webkit-deflate-frame");

        headers.set("Connection", "Upgrade");
        headers.set("Upgrade", "websocket");

        // A null varargs array adds no protocol header, and each name becomes its own
        // Sec-WebSocket-Protocol header because add is used, not set.
        if (protocol != null) {
            for (String p : protocol)
                headers.add("Sec-WebSocket-Protocol", p);
        }

        headers.set("Pragma", "no-cache");
        headers.set("Cache-Control", "no-cache");
        // A default User-Agent is set only when the request has none or an empty one.
        if (TextUtils.isEmpty(request.getHeaders().get("User-Agent"))) {
            request.getHeaders().set("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.15 Safari/537.36");
        }
    }

    public static byte[] uuidToBytes(UUID uuid) {
        long mostSigBits = uuid.getMostSignificantBits();
        long leastSigBits = uuid.getLeastSignificantBits();
        // 一共有16字节数据
        long[] bits = {mostSigBits, leastSigBits};
        ByteBuffer buffer = ByteBuffer.wrap(new byte[16]);
        // The long view writes big-endian by default, so the most significant half fills bytes 0
        // to 7 and the least significant half fills bytes 8 to 15.
        buffer.asLongBuffer().put(bits);
        return buffer.array();
    }

    @Override
    public void setOptions(ConnectionOptions options) {
        this.options = options;
    }

    @Override
    public ConnectionOptions getOptions() {
        return options;
    }

    public void sendBinary(byte[] bytes) {
        // Building and writing the frame run on the transport's executor, not on the calling
        // thread, and reader must already exist from initReader.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                frameWriter.writeFrame(new Frame(reader.createBinaryFrame(bytes)));
            }
        });
    }

    @Override
    public void sendText(String text) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                frameWriter.writeFrame(new Frame(reader.createTextFrame(text)));
            }
        });
    }

    @Override
    public void sendPacket(MessageCallback doneCallback) {
        transport.send(doneCallback);
    }

    @Override
    public String getSubprotocol() {
        // No subprotocol is reported, since the handshake never reads one back from the response.
        return null;
    }

    @Override
    public TaskExecutor2 getExecutor() {
        return transport.getExecutor();
    }

    @Override
    public void resume() {
        transport.resume();
    }

    @Override
    public boolean isPaused() {
        return transport.isPaused();
    }

    public static String sha1Base64(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 gives one byte per char, so data.length() equals the byte count, and any
            // failure, including a missing algorithm, yields null.
            md.update(data.getBytes("iso-8859-1"), 0, data.length());
            byte[] sha1hash = md.digest();
            return Base64.encodeToString(sha1hash, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
