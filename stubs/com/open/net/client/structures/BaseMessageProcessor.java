/* A small working replacement for the TCP client library com.open.net.client, which no registry here serves: only what RichAlertWXModule calls. */
package com.open.net.client.structures;

import com.open.net.client.structures.message.Message;

import java.util.LinkedList;

public abstract class BaseMessageProcessor {
    public void send(BaseClient client, byte[] msg) {
        client.write(msg);
    }

    /** Called with the bytes of each read, from the client's own thread. */
    public abstract void onReceiveMessages(BaseClient client, LinkedList<Message> list);
}
