/* A small working replacement for the TCP client library com.open.net.client, which no registry here serves: only what RichAlertWXModule calls. */
package com.open.net.client.structures;

public class TcpAddress {
    public final String ip;
    public final int port;

    public TcpAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }
}
