/*
 * Checks RichAlertWXModule as the page sees it, through the JSON each call reports. Every test
 * gets a fresh module on a resumed Activity. Results queues each report in the order it arrives,
 * and expect takes the next one, waiting up to five seconds because socket results come from other
 * threads. Alert tests drain the main looper after show and after taps, since the dialog shows and
 * dismisses there. Socket tests play the peer with a ServerSocket on a free local port; they
 * expect connect to report status "0" on success and "1" on failure or disconnect.
 */
package uni.dcloud.io.uniplugin_richalert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RichAlertWXModuleTest {
    private RichAlertWXModule module;
    private final Results results = new Results();

    /** Records what the module reports to the page, in order. */
    static class Results implements JSCallback {
        /**
         * A blocking queue, so expect can wait for reports that background threads add.
         */
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

        @Override
        public void invoke(Object data) {
            queue.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            queue.add(data);
        }

        /**
         * Compares the parsed JSON by value, so types count: "{'status':'0'}" expects the string
         * "0", and "'index':1" expects an Integer 1.
         */
        void expect(String json) throws InterruptedException {
            Object data = queue.poll(5, TimeUnit.SECONDS);
            assertNotNull("no result, expected " + json, data);
            assertEquals(JSON.parseObject(json), data);
        }
    }

    @Before
    public void setUp() {
        module = new RichAlertWXModule();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Idles the main looper so the show has finished before it is asserted.
     */
    private RichAlert show(String params) {
        module.show(JSON.parseObject(params), results);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(module.alert.isShowing());
        return module.alert;
    }

    private List<TextView> texts(RichAlert alert) {
        List<TextView> views = new ArrayList<>();
        RichAlertHostExample.collect(alert.getWindow().getDecorView(), views);
        return views;
    }

    @Test
    public void showReportsEachEventOnTheCallback() throws Exception {
        // "nonsense" is not a colour, so the "No" button falls back to defColor.
        RichAlert alert = show("{'title':'Notice','titleColor':'#FF0000','content':'Read <a href=\"https://a.test/x\">terms</a>',"
                + "'checkBox':{'title':'Agree'},'buttons':[{'title':'No','titleColor':'nonsense'},{'title':'Yes'}],'position':'top'}");
        // The order from collect is 0 title, 1 content, 2 checkbox "Agree", 3 "No", 4 "Yes".
        List<TextView> views = texts(alert);
        assertEquals("Notice", views.get(0).getText().toString());
        assertEquals(Color.RED, views.get(0).getCurrentTextColor());
        assertEquals("Read terms", views.get(1).getText().toString());
        assertEquals(RichAlertWXModule.defColor, views.get(3).getCurrentTextColor());
        assertEquals(Gravity.TOP, alert.getWindow().getAttributes().gravity);

        // Each tap is reported in its own shape. The checkbox starts unticked, so the first tap
        // reports true, and "Yes" is index 1.
        RichAlertHostExample.click(alert, "terms");
        results.expect("{'type':'a','url':'https://a.test/x'}");
        RichAlertHostExample.click(alert, "Agree");
        results.expect("{'type':'checkBox','isSelected':true}");
        RichAlertHostExample.click(alert, "Yes");
        results.expect("{'type':'button','index':1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        // The test requires the module to drop its alert once a button has closed it.
        assertNull(module.alert);
    }

    @Test
    public void backKeyReportsBackCancel() throws Exception {
        show("{'content':'Body'}").onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        results.expect("{'type':'backCancel'}");
    }

    @Test
    public void emptyTitleLeavesTheAlertWithoutOne() {
        // An empty title adds no view, so the content is the only text.
        List<TextView> views = texts(show("{'title':'','content':'Body'}"));
        assertEquals(1, views.size());
        assertEquals("Body", views.get(0).getText().toString());
    }

    @Test
    public void dismissClosesTheAlertAndDoesNothingWhenNoneShows() {
        // Before any show, dismiss must do nothing. Across all three calls nothing is reported to
        // the callback.
        module.dismiss();
        RichAlert alert = show("{'content':'Body'}");
        module.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        module.dismiss();
        assertTrue(results.queue.isEmpty());
    }

    @Test
    public void channelSendsAndReceives() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // Port 0 lets the system pick a free port, and the port is passed as a string. The
            // server's backlog takes the connection before accept, so the status can be awaited
            // first.
            module.connect(JSON.parseObject("{'ip':'127.0.0.1','port':'" + server.getLocalPort() + "','charsetname':'GBK'}"), results);
            results.expect("{'status':'0'}");
            Socket peer = server.accept();
            peer.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(peer.getInputStream());

            // With no charsetname, "hello" still arrives as five one-byte ASCII characters.
            module.send(JSON.parseObject("{'message':'hello'}"));
            byte[] hello = new byte[5];
            in.readFully(hello);
            assertEquals("hello", new String(hello, "US-ASCII"));
            // Channel "1" reaches the connection that was made without a channel name. In GBK each
            // of the two characters takes two bytes, hence four.
            module.send(JSON.parseObject("{'message':'你好','channel':'1','charsetname':'GBK'}"));
            byte[] gbk = new byte[4];
            in.readFully(gbk);
            assertArrayEquals("你好".getBytes("GBK"), gbk);
            // bytesMessage is a JSON array of hex strings packed inside a string, and each hex
            // string becomes one byte. read returns 0xFF as 255.
            module.sendBytes(JSON.parseObject("{'bytesMessage':'[\"0A\",\"FF\"]'}"));
            assertEquals(0x0A, in.read());
            assertEquals(0xFF, in.read());

            // One write of the four bytes yields the text decoded with the channel's GBK, then the
            // same bytes in hex, in that order.
            peer.getOutputStream().write("你好".getBytes("GBK"));
            results.expect("{'receivedMsg':'你好'}");
            results.expect("{'receivedHexMsg':'C4E3BAC3'}");

            module.disconnect(JSON.parseObject("{'channel':'1'}"));
            results.expect("{'status':'1'}");
            // -1 shows the peer saw the connection close.
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void eachChannelReportsOnItsOwnCallbackUntilDestroyClosesThem() throws Exception {
        Results second = new Results();
        try (ServerSocket server = new ServerSocket(0)) {
            String address = "'ip':'127.0.0.1','port':'" + server.getLocalPort() + "'";
            module.connect(JSON.parseObject("{" + address + "}"), results);
            results.expect("{'status':'0'}");
            Socket peer = server.accept();
            module.connect(JSON.parseObject("{" + address + ",'channel':'2'}"), second);
            second.expect("{'status':'0'}");
            Socket peer2 = server.accept();
            peer2.getOutputStream().write("two".getBytes("US-ASCII"));
            second.expect("{'receivedMsg':'two'}");
            second.expect("{'receivedHexMsg':'74776F'}");
            // Data on channel 2 reaches only its own callback; the first callback gets nothing
            // within 200 ms.
            assertNull(results.queue.poll(200, TimeUnit.MILLISECONDS));

            // destroy closes every open channel, and both peers see that as the end of the stream.
            module.destroy();
            for (Socket closed : new Socket[]{peer, peer2}) {
                closed.setSoTimeout(5000);
                assertEquals(-1, closed.getInputStream().read());
            }
        }
    }

    @Test
    public void connectWhereNothingListensReportsFailure() throws Exception {
        // Binding and then closing at once leaves a port where nothing listens, so the connect on
        // channel 7 is refused and reports "1".
        ServerSocket server = new ServerSocket(0);
        server.close();
        module.connect(JSON.parseObject("{'ip':'127.0.0.1','port':'" + server.getLocalPort() + "','channel':'7'}"), results);
        results.expect("{'status':'1'}");
    }
}
