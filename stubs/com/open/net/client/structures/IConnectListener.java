/* A small working replacement for the TCP client library com.open.net.client, which no registry here serves: only what RichAlertWXModule calls. */
package com.open.net.client.structures;

public interface IConnectListener {
    void onConnectionSuccess();

    void onConnectionFailed();
}
