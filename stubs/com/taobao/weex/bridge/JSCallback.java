/* Stand-in for the Weex host, which no registry here serves: only what RichAlertWXModule and RichAlert call. */
package com.taobao.weex.bridge;

/**
 * A JavaScript function handed to a module method. invoke may be called once, invokeAndKeepAlive
 * any number of times.
 */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
