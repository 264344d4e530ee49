/*
 * Bridges JavaScript calls from a Weex page to two features: a RichAlert dialog built from a JSON
 * description, and up to twenty independent TCP client channels. For each channel, connect stores
 * the JS callback and creates a new NioClient. Every client shares one message processor but has
 * its own connect listener, which reports {"status":"0"} or {"status":"1"} through that callback.
 * send and sendBytes turn text or hex strings into bytes and write them through the shared
 * processor. Its receive hook decodes incoming bytes with the charset recorded for the client and
 * forwards each message, as text and as hex, to the matching channel's callback. A channel must be
 * connected before send, sendBytes or disconnect use it, and destroy closes the alert and every
 * channel that connected.
 */
package uni.dcloud.io.uniplugin_richalert;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.open.net.client.impl.tcp.nio.NioClient;
import com.open.net.client.structures.BaseClient;
import com.open.net.client.structures.BaseMessageProcessor;
import com.open.net.client.structures.IConnectListener;
import com.open.net.client.structures.TcpAddress;
import com.open.net.client.structures.message.Message;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXResourceUtils;

import java.math.BigInteger;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * weex RichAlert 模块
 */
public class RichAlertWXModule extends WXSDKEngine.DestroyableModule {
    /**
     * JSON keys that show reads from its params; the title text and title colour keys come from
     * RichAlert instead. They are public, non-final instance fields, so code holding the module
     * could change the key that a later show looks up.
     */
    public String CONTENT = "content";
    public String CONTENT_COLOR = "contentColor";
    public String CONTENT_ALIGN = "contentAlign";
    public String POSITION = "position";
    public String BUTTONS = "buttons";
    /**
     * Default colour int passed to WXResourceUtils.getColor for both content and title when the
     * colour value is absent or cannot be parsed.
     */
    public static int defColor = Color.BLACK;
    public String CHECKBOX = "checkBox";
    public String TITLE_ALIGN = "titleAlign";

    /**
     * Host and port from the latest connect on any channel. Each connect overwrites both before
     * building its address, so they describe only the most recent call, and nothing outside
     * connect reads them.
     */
    private String ip;
    private String port;
    /**
     * Set by every connect, whatever its channel. connect also records it for the channel's client
     * in charsets, and mMessageProcessor decodes each client's received text with that value. A
     * connect without "charsetname" records null, which falls back to default decoding.
     */
    private String charsetname;
    /**
     * Per-client charset names, written by connect and read by the receive hook when it decodes
     * text. Weak keys let a replaced client's entry go once nothing else references that client.
     * The synchronized wrapper covers the case where the receive hook runs on a thread other than
     * the one that ran connect.
     */
    private final Map<BaseClient, String> charsets =
            Collections.synchronizedMap(new WeakHashMap<BaseClient, String>());

    /**
     * One callback per channel: channel 1 uses mJSCallback and channel n uses mJSCallbackn.
     * connect sets it; after that, the channel's listener, the receive hook and disconnect all
     * invoke it, always with invokeAndKeepAlive so it can fire many times. It stays null until the
     * first connect on that channel.
     */
    private JSCallback mJSCallback;
    private JSCallback mJSCallback2;
    private JSCallback mJSCallback3;
    private JSCallback mJSCallback4;
    private JSCallback mJSCallback5;
    private JSCallback mJSCallback6;
    private JSCallback mJSCallback7;
    private JSCallback mJSCallback8;
    private JSCallback mJSCallback9;
    private JSCallback mJSCallback10;
    private JSCallback mJSCallback11;
    private JSCallback mJSCallback12;
    private JSCallback mJSCallback13;
    private JSCallback mJSCallback14;
    private JSCallback mJSCallback15;
    private JSCallback mJSCallback16;
    private JSCallback mJSCallback17;
    private JSCallback mJSCallback18;
    private JSCallback mJSCallback19;
    private JSCallback mJSCallback20;

    /**
     * Shows one RichAlert built from params and returns nothing directly; jsCallback is handed to
     * the alert and to the cancel listener. When the Weex instance's context is not an Activity,
     * nothing is built and jsCallback never fires.
     */
    @JSMethod(uiThread = true)
    public void show(JSONObject params, final JSCallback jsCallback) {
        Context context = this.mWXSDKInstance.getContext();
        if (context instanceof Activity) {
            // getString yields null for a missing key, and TextUtils.isEmpty treats null and ""
            // the same, so either one leaves that part of the alert unset.
            String content = params.getString(CONTENT);
            // Colours are resolved up front whether or not the matching text is present; a colour
            // only reaches the alert when its text is non-empty.
            int contentColor = WXResourceUtils.getColor(params.getString(CONTENT_COLOR), defColor);
            String contentAlign = params.getString(CONTENT_ALIGN);
            // The title keys come from RichAlert's constants while the others use this module's
            // fields; all of them are plain string keys into the same params object.
            String title = params.getString(RichAlert.TITLE);
            int titleColor = WXResourceUtils.getColor(params.getString(RichAlert.TITLE_COLOR), defColor);
            String titleAlign = params.getString(TITLE_ALIGN);
            String position = params.getString(POSITION);
            RichAlert alert = new RichAlert(mWXSDKInstance.getContext());
            // fastjson returns null here for a missing key, and the null checks on checkBox and
            // buttons below rely on that.
            JSONArray buttons = params.getJSONArray(BUTTONS);
            JSONObject checkBox = params.getJSONObject(CHECKBOX);

            // Setters run in a fixed order: title, content, checkbox, buttons, then position. The
            // same jsCallback goes to setContent, setCheckBox and setButtons, so any of them that
            // invokes it reaches one JS function.
            if (!TextUtils.isEmpty(title)) {
                alert.setTitle(title, titleColor, titleAlign);
            }
            if (!TextUtils.isEmpty(content)) {
                alert.setContent(content, contentColor, contentAlign, jsCallback);
            }
            // checkBox and buttons are passed on as raw JSON; only their presence is tested here.
            if (checkBox != null) alert.setCheckBox(checkBox, jsCallback);
            if (buttons != null) alert.setButtons(buttons, jsCallback);
            if (!TextUtils.isEmpty(position)) alert.setPosition(position);

            // show comes before tracking, so the listeners attach to an alert that is already on
            // screen. A previous alert that is still open is not closed here; it stays open while
            // the field moves on to the new one.
            alert.show();
            tracking(alert, jsCallback);
        }
    }

    /**
     * The alert most recently shown; null before the first show and after that alert closes.
     * dismiss and destroy reach only this reference.
     */
    RichAlert alert;

    /**
     * 触发返回回调
     */
    private void tracking(RichAlert alert, final JSCallback jsCallback) {
        // Storing the reference here is what lets dismiss and destroy reach the alert later.
        this.alert = alert;
        // When Android cancels the dialog, for example on the back key if it is cancelable, this
        // sends {"type":"backCancel"} with plain invoke, unlike the TCP paths, which keep their
        // callbacks alive.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                JSONObject result = new JSONObject();
                result.put("type", "backCancel");
                jsCallback.invoke(result);
            }
        });
        // Android runs a dismiss after every cancel, so a back press reaches both listeners.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the reference keeps destroy from acting on an alert that is already
                // gone. An older alert closing leaves the newer one's reference in place.
                if (RichAlertWXModule.this.alert == dialog) RichAlertWXModule.this.alert = null;
            }
        });
    }

    /**
     * Closes the alert that is showing. Does nothing when no alert is showing and never invokes a
     * callback. destroy does the same and also closes the channels.
     */
    @JSMethod(uiThread = true)
    public void dismiss() {
        // The isShowing check keeps a repeated call from dismissing an alert that has already
        // closed.
        if (alert != null && alert.isShowing()) {
            WXLogUtils.w("Dismiss the active dialog");
            alert.dismiss();
        }
    }

    /**
     * 回收
     */
    @Override
    public void destroy() {
        // The alert closes first. Then each channel is handled on its own, and a null field,
        // meaning connect never ran for that channel, is skipped.
        dismiss();
        // Every channel that connected is closed as well, reporting no status.
        for (NioClient client : new NioClient[]{mClient, mClient2, mClient3, mClient4, mClient5,
                mClient6, mClient7, mClient8, mClient9, mClient10, mClient11, mClient12, mClient13,
                mClient14, mClient15, mClient16, mClient17, mClient18, mClient19, mClient20}) {
            // Channel callbacks stay set after this; only the clients are told to disconnect.
            if (client != null) client.disconnect();
        }
    }

    /**
     * Opens a TCP connection on one of twenty channels. The params are "ip", "port", "channel" and
     * "charsetname". A null, empty or "1" channel means channel 1. "2" to "20" pick the matching
     * channel. Any other value does nothing and the callback never fires. The result arrives later
     * through that channel's listener as {"status":"0"} on success or {"status":"1"} on failure.
     * The channel's earlier client, if any, is disconnected first.
     */
    @JSMethod(uiThread = true)
    public void connect(JSONObject params, final JSCallback jsCallback) {
        // Without an Activity context, connect does nothing: no field changes and the callback
        // never fires.
        Context context = this.mWXSDKInstance.getContext();
        if (context instanceof Activity) {
            // ip and port land in shared fields. port must be decimal text such as "8080", since
            // every branch converts it with Integer.valueOf.
            ip = params.getString("ip");
            port = params.getString("port");
            // fastjson's getString turns a JSON number into its text, so a channel given as 2
            // matches the same branch as "2".
            String connChannel = params.getString("channel");
            // Recorded below for the channel's client, whose received data is decoded with it.
            charsetname = params.getString("charsetname");

            Log.d("Aqiu-TCP", ip);
            Log.d("Aqiu-TCP", port);
            // Concatenating with "" turns a null charset into the text "null", so Log.d always
            // gets a string.
            Log.d("Aqiu-TCP", charsetname + "");

            // Channel strings match exactly, so "01" or " 2" fall through every branch. Each
            // branch runs the same steps in the same order: store the callback, disconnect the old
            // client, build a new one with the shared mMessageProcessor and the channel's own
            // listener, record its charset, set the address, then connect. The callback must be
            // stored first because the listener reads that field when the result arrives.
            if (connChannel == null || "".equals(connChannel) || "1".equals(connChannel)) {
                mJSCallback = jsCallback;
                // The channel's previous client is told to disconnect before its field is
                // overwritten. Once the field points to the new client, data from the old one no
                // longer matches any channel in the receive hook.
                if (mClient != null) mClient.disconnect();
                mClient = new NioClient(mMessageProcessor, mConnectResultListener);
                // Recorded before connect so the charset is present before any data from this
                // client can be decoded.
                charsets.put(mClient, charsetname);
                // The address list holds one entry, built from the ip and port fields just set.
                mClient.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient.connect();
            } else if ("2".equals(connChannel)) {
                mJSCallback2 = jsCallback;
                if (mClient2 != null) mClient2.disconnect();
                mClient2 = new NioClient(mMessageProcessor, mConnectResultListener2);
                charsets.put(mClient2, charsetname);
                mClient2.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient2.connect();
            } else if ("3".equals(connChannel)) {
                mJSCallback3 = jsCallback;
                if (mClient3 != null) mClient3.disconnect();
                mClient3 = new NioClient(mMessageProcessor, mConnectResultListener3);
                charsets.put(mClient3, charsetname);
                mClient3.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient3.connect();
            } else if ("4".equals(connChannel)) {
                mJSCallback4 = jsCallback;
                if (mClient4 != null) mClient4.disconnect();
                mClient4 = new NioClient(mMessageProcessor, mConnectResultListener4);
                charsets.put(mClient4, charsetname);
                mClient4.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient4.connect();
            } else if ("5".equals(connChannel)) {
                mJSCallback5 = jsCallback;
                if (mClient5 != null) mClient5.disconnect();
                mClient5 = new NioClient(mMessageProcessor, mConnectResultListener5);
                charsets.put(mClient5, charsetname);
                mClient5.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient5.connect();
            } else if ("6".equals(connChannel)) {
                mJSCallback6 = jsCallback;
                if (mClient6 != null) mClient6.disconnect();
                mClient6 = new NioClient(mMessageProcessor, mConnectResultListener6);
                charsets.put(mClient6, charsetname);
                mClient6.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient6.connect();
            } else if ("7".equals(connChannel)) {
                mJSCallback7 = jsCallback;
                if (mClient7 != null) mClient7.disconnect();
                mClient7 = new NioClient(mMessageProcessor, mConnectResultListener7);
                charsets.put(mClient7, charsetname);
                mClient7.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient7.connect();
            } else if ("8".equals(connChannel)) {
                mJSCallback8 = jsCallback;
                if (mClient8 != null) mClient8.disconnect();
                mClient8 = new NioClient(mMessageProcessor, mConnectResultListener8);
                charsets.put(mClient8, charsetname);
                mClient8.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient8.connect();
            } else if ("9".equals(connChannel)) {
                mJSCallback9 = jsCallback;
                if (mClient9 != null) mClient9.disconnect();
                mClient9 = new NioClient(mMessageProcessor, mConnectResultListener9);
                charsets.put(mClient9, charsetname);
                mClient9.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient9.connect();
            } else if ("10".equals(connChannel)) {
                mJSCallback10 = jsCallback;
                if (mClient10 != null) mClient10.disconnect();
                mClient10 = new NioClient(mMessageProcessor, mConnectResultListener10);
                charsets.put(mClient10, charsetname);
                mClient10.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient10.connect();
            } else if ("11".equals(connChannel)) {
                mJSCallback11 = jsCallback;
                if (mClient11 != null) mClient11.disconnect();
                mClient11 = new NioClient(mMessageProcessor, mConnectResultListener11);
                charsets.put(mClient11, charsetname);
                mClient11.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient11.connect();
            } else if ("12".equals(connChannel)) {
                mJSCallback12 = jsCallback;
                if (mClient12 != null) mClient12.disconnect();
                mClient12 = new NioClient(mMessageProcessor, mConnectResultListener12);
                charsets.put(mClient12, charsetname);
                mClient12.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient12.connect();
            } else if ("13".equals(connChannel)) {
                mJSCallback13 = jsCallback;
                if (mClient13 != null) mClient13.disconnect();
                mClient13 = new NioClient(mMessageProcessor, mConnectResultListener13);
                charsets.put(mClient13, charsetname);
                mClient13.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient13.connect();
            } else if ("14".equals(connChannel)) {
                mJSCallback14 = jsCallback;
                if (mClient14 != null) mClient14.disconnect();
                mClient14 = new NioClient(mMessageProcessor, mConnectResultListener14);
                charsets.put(mClient14, charsetname);
                mClient14.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient14.connect();
            } else if ("15".equals(connChannel)) {
                mJSCallback15 = jsCallback;
                if (mClient15 != null) mClient15.disconnect();
                mClient15 = new NioClient(mMessageProcessor, mConnectResultListener15);
                charsets.put(mClient15, charsetname);
                mClient15.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient15.connect();
            } else if ("16".equals(connChannel)) {
                mJSCallback16 = jsCallback;
                if (mClient16 != null) mClient16.disconnect();
                mClient16 = new NioClient(mMessageProcessor, mConnectResultListener16);
                charsets.put(mClient16, charsetname);
                mClient16.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient16.connect();
            } else if ("17".equals(connChannel)) {
                mJSCallback17 = jsCallback;
                if (mClient17 != null) mClient17.disconnect();
                mClient17 = new NioClient(mMessageProcessor, mConnectResultListener17);
                charsets.put(mClient17, charsetname);
                mClient17.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient17.connect();
            }  else if ("18".equals(connChannel)) {
                mJSCallback18 = jsCallback;
                if (mClient18 != null) mClient18.disconnect();
                mClient18 = new NioClient(mMessageProcessor, mConnectResultListener18);
                charsets.put(mClient18, charsetname);
                mClient18.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient18.connect();
            } else if ("19".equals(connChannel)) {
                mJSCallback19 = jsCallback;
                if (mClient19 != null) mClient19.disconnect();
                mClient19 = new NioClient(mMessageProcessor, mConnectResultListener19);
                charsets.put(mClient19, charsetname);
                mClient19.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient19.connect();
            } else if ("20".equals(connChannel)) {
                mJSCallback20 = jsCallback;
                if (mClient20 != null) mClient20.disconnect();
                mClient20 = new NioClient(mMessageProcessor, mConnectResultListener20);
                charsets.put(mClient20, charsetname);
                mClient20.setConnectAddress(new TcpAddress[]{new TcpAddress(ip, Integer.valueOf(port))});
                mClient20.connect();
            }
        }
    }

    /**
     * Writes a text message on one channel through the shared processor. It takes no callback, so
     * JS learns nothing about whether the write happened, and exceptions inside are caught and
     * only logged. Without an Activity context the call is ignored.
     */
    @JSMethod(uiThread = true)
    public void send(JSONObject params) {
        Context context = this.mWXSDKInstance.getContext();
        if (context instanceof Activity) {
            try {
                byte[] msg;
                String message = params.getString("message");
                String connChannel = params.getString("channel");
                // This local charset applies to this send alone and is separate from the charset
                // connect recorded for receiving.
                String charsetname = params.getString("charsetname");

                // Only "GBK" selects a named encoding; any other name, or none, uses getBytes()
                // with the platform default, which on Android is UTF-8. For "中", GBK gives 2 bytes
                // and UTF-8 gives 3.
                if (charsetname != null && !"".equals(charsetname)) {
                    if ("GBK".equals(charsetname)) {
                        Log.d("send", charsetname);
                        msg = message.getBytes("GBK");
                    } else {
                        msg = message.getBytes();
                    }
                } else {
                    Log.d("send", "UTF-8");
                    msg = message.getBytes();
                }

                if (message != null) {
                    Log.d("TCP-send", message);
                    // Same channel mapping as connect. The numbered client field is passed as it
                    // is, so connect must already have run on that channel; a channel outside 1 to
                    // 20 sends nothing.
                    if (connChannel == null || "".equals(connChannel) || "1".equals(connChannel)) {
                        Log.d("TCP-send-1", "1");
                        // Every client was built with this same processor, so the client argument,
                        // not the processor, decides which channel the bytes go to.
                        mMessageProcessor.send(mClient, msg);
                    } else if ("2".equals(connChannel)) {
                        Log.d("TCP-send-2", "2");
                        mMessageProcessor.send(mClient2, msg);
                    } else if ("3".equals(connChannel)) {
                        Log.d("TCP-send-3", "3");
                        mMessageProcessor.send(mClient3, msg);
                    } else if ("4".equals(connChannel)) {
                        Log.d("TCP-send-4", "4");
                        mMessageProcessor.send(mClient4, msg);
                    } else if ("5".equals(connChannel)) {
                        Log.d("TCP-send-5", "5");
                        mMessageProcessor.send(mClient5, msg);
                    } else if ("6".equals(connChannel)) {
                        Log.d("TCP-send-6", "6");
                        mMessageProcessor.send(mClient6, msg);
                    } else if ("7".equals(connChannel)) {
                        Log.d("TCP-send-7", "7");
                        mMessageProcessor.send(mClient7, msg);
                    } else if ("8".equals(connChannel)) {
                        Log.d("TCP-send-8", "8");
                        mMessageProcessor.send(mClient8, msg);
                    } else if ("9".equals(connChannel)) {
                        Log.d("TCP-send-9", "9");
                        mMessageProcessor.send(mClient9, msg);
                    } else if ("10".equals(connChannel)) {
                        Log.d("TCP-send-10", "10");
                        mMessageProcessor.send(mClient10, msg);
                    } else if ("11".equals(connChannel)) {
                        Log.d("TCP-send-11", "11");
                        mMessageProcessor.send(mClient11, msg);
                    } else if ("12".equals(connChannel)) {
                        Log.d("TCP-send-12", "12");
                        mMessageProcessor.send(mClient12, msg);
                    } else if ("13".equals(connChannel)) {
                        Log.d("TCP-send-13", "13");
                        mMessageProcessor.send(mClient13, msg);
                    } else if ("14".equals(connChannel)) {
                        Log.d("TCP-send-14", "14");
                        mMessageProcessor.send(mClient14, msg);
                    } else if ("15".equals(connChannel)) {
                        Log.d("TCP-send-15", "15");
                        mMessageProcessor.send(mClient15, msg);
                    } else if ("16".equals(connChannel)) {
                        Log.d("TCP-send-16", "16");
                        mMessageProcessor.send(mClient16, msg);
                    } else if ("17".equals(connChannel)) {
                        Log.d("TCP-send-17", "17");
                        mMessageProcessor.send(mClient17, msg);
                    } else if ("18".equals(connChannel)) {
                        Log.d("TCP-send-18", "18");
                        mMessageProcessor.send(mClient18, msg);
                    } else if ("19".equals(connChannel)) {
                        Log.d("TCP-send-19", "19");
                        mMessageProcessor.send(mClient19, msg);
                    } else if ("20".equals(connChannel)) {
                        Log.d("TCP-send-20", "20");
                        mMessageProcessor.send(mClient20, msg);
                    }
                }
            } catch (Exception e) {
                // Any failure reaches only the log; the method has no return value and no
                // callback.
                Log.d("Aqiu-TCP", e.toString());
            }
        }
    }

    /**
     * Sends raw bytes listed as hex strings in a JSON array carried as text; for example,
     * bytesMessage ["0A","FF"] gives the two bytes 0x0A and 0xFF. No charset is involved and, like
     * send, no callback is taken.
     */
    @JSMethod(uiThread = true)
    public void sendBytes(JSONObject params) {
        Context context = this.mWXSDKInstance.getContext();
        if (context instanceof Activity) {
            try {
                String message = params.getString("bytesMessage");
                String connChannel = params.getString("channel");

                Log.d("bytesMsg", message);
                // parseArray reads the text as a JSON array. Each element is then cast to String,
                // so elements must be JSON strings such as "1A", not numbers.
                JSONArray jsonarray = JSONObject.parseArray(message);
                // One byte per array element, so an empty array "[]" produces an empty message.
                byte[] msg = new byte[jsonarray.size()];

                for (int i = 0; i < jsonarray.size(); i++) {
                    // Each element goes from hex to BigInteger, to decimal text, to int, to byte,
                    // and the final cast keeps only the low 8 bits. "1A" gives 26; "FF" gives 255
                    // and then (byte) -1, which is 0xFF on the wire; and "1FF" (511) also ends as
                    // 0xFF. A value beyond int range makes parseInt throw.
                    String st = new BigInteger((String) jsonarray.get(i), 16).toString();
                    msg[i] = (byte) Integer.parseInt(st);
                }

                // The write happens only after every element has converted. One bad element such
                // as "G1" throws NumberFormatException into the catch, and none of the bytes are
                // sent. The channel mapping is the same as in send.
                if (connChannel == null || "".equals(connChannel) || "1".equals(connChannel)) {
                    Log.d("TCP-sendBytes-1", "1");
                    mMessageProcessor.send(mClient, msg);
                } else if ("2".equals(connChannel)) {
                    Log.d("TCP-sendBytes-2", "2");
                    mMessageProcessor.send(mClient2, msg);
                } else if ("3".equals(connChannel)) {
                    Log.d("TCP-sendBytes-3", "3");
                    mMessageProcessor.send(mClient3, msg);
                } else if ("4".equals(connChannel)) {
                    Log.d("TCP-sendBytes-4", "4");
                    mMessageProcessor.send(mClient4, msg);
                } else if ("5".equals(connChannel)) {
                    Log.d("TCP-sendBytes-5", "5");
                    mMessageProcessor.send(mClient5, msg);
                } else if ("6".equals(connChannel)) {
                    Log.d("TCP-sendBytes-6", "6");
                    mMessageProcessor.send(mClient6, msg);
                } else if ("7".equals(connChannel)) {
                    Log.d("TCP-sendBytes-7", "7");
                    mMessageProcessor.send(mClient7, msg);
                } else if ("8".equals(connChannel)) {
                    Log.d("TCP-sendBytes-8", "8");
                    mMessageProcessor.send(mClient8, msg);
                } else if ("9".equals(connChannel)) {
                    Log.d("TCP-sendBytes-9", "9");
                    mMessageProcessor.send(mClient9, msg);
                } else if ("10".equals(connChannel)) {
                    Log.d("TCP-sendBytes-10", "10");
                    mMessageProcessor.send(mClient10, msg);
                } else if ("11".equals(connChannel)) {
                    Log.d("TCP-sendBytes-11", "11");
                    mMessageProcessor.send(mClient11, msg);
                } else if ("12".equals(connChannel)) {
                    Log.d("TCP-sendBytes-12", "12");
                    mMessageProcessor.send(mClient12, msg);
                } else if ("13".equals(connChannel)) {
                    Log.d("TCP-sendBytes-13", "13");
                    mMessageProcessor.send(mClient13, msg);
                } else if ("14".equals(connChannel)) {
                    Log.d("TCP-sendBytes-14", "14");
                    mMessageProcessor.send(mClient14, msg);
                } else if ("15".equals(connChannel)) {
                    Log.d("TCP-sendBytes-15", "15");
                    mMessageProcessor.send(mClient15, msg);
                } else if ("16".equals(connChannel)) {
                    Log.d("TCP-sendBytes-16", "16");
                    mMessageProcessor.send(mClient16, msg);
                } else if ("17".equals(connChannel)) {
                    Log.d("TCP-sendBytes-17", "17");
                    mMessageProcessor.send(mClient17, msg);
                } else if ("18".equals(connChannel)) {
                    Log.d("TCP-sendBytes-18", "18");
                    mMessageProcessor.send(mClient18, msg);
                } else if ("19".equals(connChannel)) {
                    Log.d("TCP-sendBytes-19", "19");
                    mMessageProcessor.send(mClient19, msg);
                } else if ("20".equals(connChannel)) {
                    Log.d("TCP-sendBytes-20", "20");
                    mMessageProcessor.send(mClient20, msg);
                }
            } catch (Exception e) {
                Log.d("Aqiu-TCP", e.toString());
            }

        }
    }

    /**
     * Closes one channel and reports {"status":"1"} through that channel's callback, the same
     * value onConnectionFailed sends. Only a channel set up by connect has both the client and the
     * callback this needs.
     */
    @JSMethod(uiThread = true)
    public void disconnect(JSONObject params) {
        Context context = this.mWXSDKInstance.getContext();
        if (context instanceof Activity) {
            try {
                // Built once and handed to whichever branch runs.
                JSONObject result = new JSONObject();
                result.put("status", "1");
                // Null params means channel 1. The early return is needed because params.getString
                // below would dereference null.
                if (params == null) {
                    Log.d("TCP-disconnect-1", "1");
                    mClient.disconnect();
                    // invokeAndKeepAlive keeps the callback registered, so data or status still
                    // routed to this channel later can reach it.
                    mJSCallback.invokeAndKeepAlive(result);
                    return;
                }

                // A missing, empty or "1" channel also means channel 1, matching connect.
                String connChannel = params.getString("channel");
                if (connChannel == null || "".equals(connChannel) || "1".equals(connChannel)) {
                    Log.d("TCP-disconnect-1", "1");
                    mClient.disconnect();
                    mJSCallback.invokeAndKeepAlive(result);
                } else if ("2".equals(connChannel)) {
                    Log.d("TCP-disconnect-2", "2");
                    mClient2.disconnect();
                    mJSCallback2.invokeAndKeepAlive(result);
                } else if ("3".equals(connChannel)) {
                    Log.d("TCP-disconnect-3", "3");
                    mClient3.disconnect();
                    mJSCallback3.invokeAndKeepAlive(result);
                } else if ("4".equals(connChannel)) {
                    Log.d("TCP-disconnect-4", "4");
                    mClient4.disconnect();
                    mJSCallback4.invokeAndKeepAlive(result);
                } else if ("5".equals(connChannel)) {
                    Log.d("TCP-disconnect-5", "5");
                    mClient5.disconnect();
                    mJSCallback5.invokeAndKeepAlive(result);
                } else if ("6".equals(connChannel)) {
                    Log.d("TCP-disconnect-6", "6");
                    mClient6.disconnect();
                    mJSCallback6.invokeAndKeepAlive(result);
                } else if ("7".equals(connChannel)) {
                    Log.d("TCP-disconnect-7", "7");
                    mClient7.disconnect();
                    mJSCallback7.invokeAndKeepAlive(result);
                } else if ("8".equals(connChannel)) {
                    Log.d("TCP-disconnect-8", "8");
                    mClient8.disconnect();
                    mJSCallback8.invokeAndKeepAlive(result);
                } else if ("9".equals(connChannel)) {
                    Log.d("TCP-disconnect-9", "9");
                    mClient9.disconnect();
                    mJSCallback9.invokeAndKeepAlive(result);
                } else if ("10".equals(connChannel)) {
                    Log.d("TCP-disconnect-10", "10");
                    mClient10.disconnect();
                    mJSCallback10.invokeAndKeepAlive(result);
                } else if ("11".equals(connChannel)) {
                    Log.d("TCP-disconnect-11", "11");
                    mClient11.disconnect();
                    mJSCallback11.invokeAndKeepAlive(result);
                } else if ("12".equals(connChannel)) {
                    Log.d("TCP-disconnect-12", "12");
                    mClient12.disconnect();
                    mJSCallback12.invokeAndKeepAlive(result);
                } else if ("13".equals(connChannel)) {
                    Log.d("TCP-disconnect-13", "13");
                    mClient13.disconnect();
                    mJSCallback13.invokeAndKeepAlive(result);
                } else if ("14".equals(connChannel)) {
                    Log.d("TCP-disconnect-14", "14");
                    mClient14.disconnect();
                    mJSCallback14.invokeAndKeepAlive(result);
                } else if ("15".equals(connChannel)) {
                    Log.d("TCP-disconnect-15", "15");
                    mClient15.disconnect();
                    mJSCallback15.invokeAndKeepAlive(result);
                } else if ("16".equals(connChannel)) {
                    Log.d("TCP-disconnect-16", "16");
                    mClient16.disconnect();
                    mJSCallback16.invokeAndKeepAlive(result);
                } else if ("17".equals(connChannel)) {
                    Log.d("TCP-disconnect-17", "17");
                    mClient17.disconnect();
                    mJSCallback17.invokeAndKeepAlive(result);
                } else if ("18".equals(connChannel)) {
                    Log.d("TCP-disconnect-18", "18");
                    mClient18.disconnect();
                    mJSCallback18.invokeAndKeepAlive(result);
                } else if ("19".equals(connChannel)) {
                    Log.d("TCP-disconnect-19", "19");
                    mClient19.disconnect();
                    mJSCallback19.invokeAndKeepAlive(result);
                } else if ("20".equals(connChannel)) {
                    Log.d("TCP-disconnect-20", "20");
                    mClient20.disconnect();
                    mJSCallback20.invokeAndKeepAlive(result);
                }

            } catch (Exception e) {
                // Reached, for example, when connect never set a channel's client or callback; JS
                // then receives no status.
                Log.d("Aqiu-TCP", e.toString());
            }

        }
    }


    /**
     * One NioClient per channel, null until connect creates one, and replaced by connect on every
     * call. The receive hook finds a message's channel by comparing the delivering client with
     * these fields by reference.
     */
    private NioClient mClient = null;
    private NioClient mClient2 = null;
    private NioClient mClient3 = null;
    private NioClient mClient4 = null;
    private NioClient mClient5 = null;
    private NioClient mClient6 = null;
    private NioClient mClient7 = null;
    private NioClient mClient8 = null;
    private NioClient mClient9 = null;
    private NioClient mClient10 = null;
    private NioClient mClient11 = null;
    private NioClient mClient12 = null;
    private NioClient mClient13 = null;
    private NioClient mClient14 = null;
    private NioClient mClient15 = null;
    private NioClient mClient16 = null;
    private NioClient mClient17 = null;
    private NioClient mClient18 = null;
    private NioClient mClient19 = null;
    private NioClient mClient20 = null;

    /**
     * Connect result for channel 1. The callback field is read when the event fires, not when the
     * listener is made, so it always reaches the callback stored by the latest connect on this
     * channel.
     */
    private IConnectListener mConnectResultListener = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-1");

            JSONObject result = new JSONObject();
            // "0" marks success; the callback stays alive for the data and disconnect events that
            // follow on the channel.
            result.put("status", "0");
            mJSCallback.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-1");

            JSONObject result = new JSONObject();
            // "1" marks failure, and no further detail is given to JS.
            result.put("status", "1");
            mJSCallback.invokeAndKeepAlive(result);
        }
    };


    /**
     * Listeners for channels 2 to 20 match channel 1's except for the callback field each reads.
     * Binding one to the wrong field would send its status to another channel's JS function.
     */
    private IConnectListener mConnectResultListener2 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-2");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback2.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-2");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback2.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener3 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-3");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback3.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-3");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback3.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener4 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-4");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback4.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-4");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback4.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener5 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-5");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback5.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-5");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback5.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener6 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-6");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback6.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-6");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback6.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener7 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-7");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback7.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-7");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback7.invokeAndKeepAlive(result);
        }
    };


    private IConnectListener mConnectResultListener8 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-8");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback8.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-8");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback8.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener9 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-9");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback9.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-9");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback9.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener10 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-10");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback10.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-10");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback10.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener11 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-11");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback11.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-11");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback11.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener12 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-12");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback12.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-12");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback12.invokeAndKeepAlive(result);
        }
    };


    private IConnectListener mConnectResultListener13 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-13");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback13.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-13");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback13.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener14 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-14");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback14.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-14");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback14.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener15 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-15");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback15.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-15");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback15.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener16 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-16");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback16.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-16");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback16.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener17 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-17");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback17.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-17");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback17.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener18 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-18");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback18.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-18");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback18.invokeAndKeepAlive(result);
        }
    };

    private IConnectListener mConnectResultListener19 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-19");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback19.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-19");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback19.invokeAndKeepAlive(result);
        }
    };

    /**
     * The last listener. The twenty listeners match the twenty client and callback fields, and a
     * new channel would need one more here as well as branches in connect, send, sendBytes,
     * disconnect, destroy and both routing chains in the receive hook.
     */
    private IConnectListener mConnectResultListener20 = new IConnectListener() {
        @Override
        public void onConnectionSuccess() {
            Log.d("Aqiu-TCP", "Connection-Success-20");

            JSONObject result = new JSONObject();
            result.put("status", "0");
            mJSCallback20.invokeAndKeepAlive(result);
        }

        @Override
        public void onConnectionFailed() {
            Log.d("Aqiu-TCP", "Connection-Failed-20");

            JSONObject result = new JSONObject();
            result.put("status", "1");
            mJSCallback20.invokeAndKeepAlive(result);
        }
    };

    // receive messages and forward them, as text and as hex, to the channel's callback
    private BaseMessageProcessor mMessageProcessor = new BaseMessageProcessor() {
        // Receives a batch of messages from one client. Each message passes through two separate
        // try blocks, text first and hex second, so a failure in one still lets the other go out.
        @Override
        public void onReceiveMessages(BaseClient client, LinkedList<Message> list) {

            for (int i = 0; i < list.size(); i++) {
                Message m = list.get(i);
                // A message's bytes are the slice of data that starts at offset and runs for
                // length bytes, not the whole array, so both conversions below pass offset and
                // length.
                Log.d("Aqiu-TCP-offset", String.valueOf(m.offset));
                Log.d("Aqiu-TCP-length", String.valueOf(m.length));

                try {
                    String receivedMsg;
                    // Decoding uses the charset of this client's connect. This local hides the
                    // field, which the most recent connect on any channel set.
                    String charsetname = charsets.get(client);
                    Log.d("Type", charsetname + "");
                    // Only "GBK" selects a named decoder; any other recorded name, or none,
                    // decodes with the platform default, UTF-8 on Android. For example, the bytes
                    // D6 D0 decode to one character under GBK but to two replacement characters
                    // under UTF-8.
                    if (charsetname != null && !"".equals(charsetname)) {
                        if ("GBK".equals(charsetname)) {
                            receivedMsg = new String(m.data, m.offset, m.length, "GBK");
                            Log.d("receivedMsg==GBK", receivedMsg);
                        } else {
                            receivedMsg = new String(m.data, m.offset, m.length);
                        }

                    } else {
                        receivedMsg = new String(m.data, m.offset, m.length);
                        Log.d("receivedMsg==UTF-8", receivedMsg);
                    }

                    // The text event carries only receivedMsg, with no channel number, so JS tells
                    // channels apart only by which callback fires.
                    JSONObject result = new JSONObject();
                    result.put("receivedMsg", receivedMsg);

                    // Routing compares the delivering client with each field by reference. At most
                    // one branch matches, since every connect builds a new NioClient. A client no
                    // longer held by any field, such as one replaced by a later connect, matches
                    // none and its data is not delivered.
                    if (client == mClient) {
                        Log.d("TCP-receivedMsg-1", "1");
                        mJSCallback.invokeAndKeepAlive(result);
                    } else if (client == mClient2) {
                        Log.d("TCP-receivedMsg-2", "2");
                        mJSCallback2.invokeAndKeepAlive(result);
                    } else if (client == mClient3) {
                        Log.d("TCP-receivedMsg-3", "3");
                        mJSCallback3.invokeAndKeepAlive(result);
                    } else if (client == mClient4) {
                        Log.d("TCP-receivedMsg-4", "4");
                        mJSCallback4.invokeAndKeepAlive(result);
                    } else if (client == mClient5) {
                        Log.d("TCP-receivedMsg-5", "5");
                        mJSCallback5.invokeAndKeepAlive(result);
                    } else if (client == mClient6) {
                        Log.d("TCP-receivedMsg-6", "6");
                        mJSCallback6.invokeAndKeepAlive(result);
                    } else if (client == mClient7) {
                        Log.d("TCP-receivedMsg-7", "7");
                        mJSCallback7.invokeAndKeepAlive(result);
                    } else if (client == mClient8) {
                        Log.d("TCP-receivedMsg-8", "8");
                        mJSCallback8.invokeAndKeepAlive(result);
                    } else if (client == mClient9) {
                        Log.d("TCP-receivedMsg-9", "9");
                        mJSCallback9.invokeAndKeepAlive(result);
                    } else if (client == mClient10) {
                        Log.d("TCP-receivedMsg-10", "10");
                        mJSCallback10.invokeAndKeepAlive(result);
                    } else if (client == mClient11) {
                        Log.d("TCP-receivedMsg-11", "11");
                        mJSCallback11.invokeAndKeepAlive(result);
                    } else if (client == mClient12) {
                        Log.d("TCP-receivedMsg-12", "12");
                        mJSCallback12.invokeAndKeepAlive(result);
                    } else if (client == mClient13) {
                        Log.d("TCP-receivedMsg-13", "13");
                        mJSCallback13.invokeAndKeepAlive(result);
                    } else if (client == mClient14) {
                        Log.d("TCP-receivedMsg-14", "14");
                        mJSCallback14.invokeAndKeepAlive(result);
                    } else if (client == mClient15) {
                        Log.d("TCP-receivedMsg-15", "15");
                        mJSCallback15.invokeAndKeepAlive(result);
                    } else if (client == mClient16) {
                        Log.d("TCP-receivedMsg-16", "16");
                        mJSCallback16.invokeAndKeepAlive(result);
                    } else if (client == mClient17) {
                        Log.d("TCP-receivedMsg-17", "17");
                        mJSCallback17.invokeAndKeepAlive(result);
                    } else if (client == mClient18) {
                        Log.d("TCP-receivedMsg-18", "18");
                        mJSCallback18.invokeAndKeepAlive(result);
                    } else if (client == mClient19) {
                        Log.d("TCP-receivedMsg-19", "19");
                        mJSCallback19.invokeAndKeepAlive(result);
                    } else if (client == mClient20) {
                        Log.d("TCP-receivedMsg-20", "20");
                        // A client that matches no field gets neither this text event nor the hex
                        // event below.
                        mJSCallback20.invokeAndKeepAlive(result);
                    }
                } catch (Exception e) {
                    // A failure here skips only the text event for this message; the hex block
                    // below still runs.
                    Log.d("Aqiu-TCP-Exception1", e.toString());
                }

                try {
                    // ISO-8859-1 maps each byte from 0x00 to 0xFF to one character and back
                    // unchanged, so bValue holds exactly the received bytes whatever their
                    // content.
                    String receivedMsg1 = new String(m.data, m.offset, m.length, "ISO-8859-1");
                    byte[] bValue = receivedMsg1.getBytes("ISO-8859-1");
                    // For example, received bytes 0x0A and 0xFF give "0AFF".
                    String receivedHexMsg = bytes2Hex(bValue);

                    // A second, separate event, so JS gets two per message when both succeed:
                    // receivedMsg first, then receivedHexMsg.
                    JSONObject result = new JSONObject();
                    result.put("receivedHexMsg", receivedHexMsg);

                    // Same routing chain as for the text event.
                    if (client == mClient) {
                        Log.d("TCP-receivedHexMsg", "1");
                        mJSCallback.invokeAndKeepAlive(result);
                    } else if (client == mClient2) {
                        Log.d("TCP-receivedHexMsg", "2");
                        mJSCallback2.invokeAndKeepAlive(result);
                    } else if (client == mClient3) {
                        Log.d("TCP-receivedHexMsg", "3");
                        mJSCallback3.invokeAndKeepAlive(result);
                    } else if (client == mClient4) {
                        Log.d("TCP-receivedHexMsg", "4");
                        mJSCallback4.invokeAndKeepAlive(result);
                    } else if (client == mClient5) {
                        Log.d("TCP-receivedHexMsg", "5");
                        mJSCallback5.invokeAndKeepAlive(result);
                    } else if (client == mClient6) {
                        Log.d("TCP-receivedHexMsg", "6");
                        mJSCallback6.invokeAndKeepAlive(result);
                    } else if (client == mClient7) {
                        Log.d("TCP-receivedHexMsg", "7");
                        mJSCallback7.invokeAndKeepAlive(result);
                    } else if (client == mClient8) {
                        Log.d("TCP-receivedHexMsg", "8");
                        mJSCallback8.invokeAndKeepAlive(result);
                    } else if (client == mClient9) {
                        Log.d("TCP-receivedHexMsg", "9");
                        mJSCallback9.invokeAndKeepAlive(result);
                    } else if (client == mClient10) {
                        Log.d("TCP-receivedHexMsg", "10");
                        mJSCallback10.invokeAndKeepAlive(result);
                    } else if (client == mClient11) {
                        Log.d("TCP-receivedHexMsg", "11");
                        mJSCallback11.invokeAndKeepAlive(result);
                    } else if (client == mClient12) {
                        Log.d("TCP-receivedHexMsg", "12");
                        mJSCallback12.invokeAndKeepAlive(result);
                    } else if (client == mClient13) {
                        Log.d("TCP-receivedHexMsg", "13");
                        mJSCallback13.invokeAndKeepAlive(result);
                    } else if (client == mClient14) {
                        Log.d("TCP-receivedHexMsg", "14");
                        mJSCallback14.invokeAndKeepAlive(result);
                    } else if (client == mClient15) {
                        Log.d("TCP-receivedHexMsg", "15");
                        mJSCallback15.invokeAndKeepAlive(result);
                    } else if (client == mClient16) {
                        Log.d("TCP-receivedHexMsg", "16");
                        mJSCallback16.invokeAndKeepAlive(result);
                    } else if (client == mClient17) {
                        Log.d("TCP-receivedHexMsg", "17");
                        mJSCallback17.invokeAndKeepAlive(result);
                    } else if (client == mClient18) {
                        Log.d("TCP-receivedHexMsg", "18");
                        mJSCallback18.invokeAndKeepAlive(result);
                    } else if (client == mClient19) {
                        Log.d("TCP-receivedHexMsg", "19");
                        mJSCallback19.invokeAndKeepAlive(result);
                    } else if (client == mClient20) {
                        Log.d("TCP-receivedHexMsg", "20");
                        mJSCallback20.invokeAndKeepAlive(result);
                    }
                } catch (Exception e) {
                    // A failure here drops only the hex event for this message; later messages in
                    // the batch are still handled.
                    Log.d("Aqiu-TCP-Exception2", e.toString());
                }
            }
        }
    };

    /**
     * Converts bytes to uppercase hex, two characters per byte with no separators; an empty array
     * yields "".
     */
    private String bytes2Hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF treats the byte as unsigned: (byte) -1 becomes 255 and "ff", not
            // the sign-extended "ffffffff".
            String tmp = Integer.toHexString(0xFF & aByte);
            // Values below 0x10 give a single digit, so a zero is prepended to keep each byte two
            // characters wide: 0x0A gives "a", then "0a".
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            // Upper-cased per byte, so "0a" is appended as "0A".
            sb.append(tmp.toUpperCase());
        }
        return sb.toString();
    }
}
