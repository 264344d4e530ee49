/* A small working replacement for the TCP client library com.open.net.client, which no registry here serves: only what RichAlertWXModule calls. */
package com.open.net.client.structures;

/**
 * One connection. BaseMessageProcessor hands received bytes on with the client they came from.
 */
public abstract class BaseClient {
    /** Writes msg on the connection. */
    protected abstract void write(byte[] msg);
}
