/* A small working replacement for the TCP client library com.open.net.client, which no registry here serves: only what RichAlertWXModule calls. */
package com.open.net.client.impl.tcp.nio;

import com.open.net.client.structures.BaseClient;
import com.open.net.client.structures.BaseMessageProcessor;
import com.open.net.client.structures.IConnectListener;
import com.open.net.client.structures.TcpAddress;
import com.open.net.client.structures.message.Message;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A TCP client. connect and write run on threads of their own, off the caller's thread.
 */
public class NioClient extends BaseClient {
    private final BaseMessageProcessor mMessageProcessor;
    private final IConnectListener mConnectListener;
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor(r -> daemon(r, "NioClient-write"));
    private TcpAddress[] mAddresses = new TcpAddress[0];
    // null once disconnect has closed it, so that the reading thread reports no failure then
    private volatile SocketChannel mChannel;

    public NioClient(BaseMessageProcessor messageProcessor, IConnectListener connectListener) {
        mMessageProcessor = messageProcessor;
        mConnectListener = connectListener;
    }

    public void setConnectAddress(TcpAddress[] addresses) {
        mAddresses = addresses;
    }

    /**
     * Returns at once. Tries the addresses in order, reports the result, then hands each read on
     * to the processor until the connection ends. An end that disconnect did not cause is reported
     * as a failure.
     */
    public void connect() {
        daemon(this::run, "NioClient-read").start();
    }

    public void disconnect() {
        SocketChannel channel = mChannel;
        mChannel = null;
        close(channel);
    }

    @Override
    protected void write(byte[] msg) {
        mWriter.execute(() -> {
            SocketChannel channel = mChannel;
            if (channel == null) {
                return; // not connected, or disconnected
            }
            try {
                ByteBuffer buffer = ByteBuffer.wrap(msg);
                while (buffer.hasRemaining()) {
                    channel.write(buffer);
                }
            } catch (IOException e) {
                close(channel);
            }
        });
    }

    private void run() {
        SocketChannel channel = null;
        for (TcpAddress address : mAddresses) {
            try {
                channel = SocketChannel.open(new InetSocketAddress(address.ip, address.port));
                break;
            } catch (IOException e) {
                // try the next address
            }
        }
        if (channel == null) {
            mConnectListener.onConnectionFailed();
            return;
        }
        mChannel = channel;
        mConnectListener.onConnectionSuccess();
        ByteBuffer buffer = ByteBuffer.allocate(8192);
        try {
            while (channel.read(buffer) != -1) {
                LinkedList<Message> list = new LinkedList<>();
                list.add(new Message(Arrays.copyOf(buffer.array(), buffer.position()), 0, buffer.position()));
                buffer.clear();
                mMessageProcessor.onReceiveMessages(this, list);
            }
        } catch (IOException e) {
            // reported below
        }
        close(channel);
        if (mChannel == channel) {
            mChannel = null;
            mConnectListener.onConnectionFailed();
        }
    }

    private static void close(SocketChannel channel) {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
