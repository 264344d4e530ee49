/* A small working replacement for the TCP client library com.open.net.client, which no registry here serves: only what RichAlertWXModule calls. */
package com.open.net.client.structures.message;

/**
 * Received bytes: length bytes of data from offset on.
 */
public class Message {
    public byte[] data;
    public int offset;
    public int length;

    public Message(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
