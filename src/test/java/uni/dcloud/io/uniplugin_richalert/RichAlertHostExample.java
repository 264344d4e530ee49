/*
 * Replays a script of calls against one RichAlertWXModule under Robolectric. It prints each script
 * line with "> " and each result the module reports as one JSON line. Method lines are dispatched
 * by reflection to the @JSMethod of that name, with the parsed JSON and a printing callback; click
 * and back act on module.alert directly. After every line the main looper is drained, then drained
 * again after a pause, so callbacks posted from other threads print before the next line. The
 * module is destroyed at the end.
 */
package uni.dcloud.io.uniplugin_richalert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Does the Weex host's part: creates the module on an Activity and calls it line by line from the
 * file that -Dcalls names, as the page's JavaScript would. Each line is "METHOD {json}",
 * "click TEXT" or "back"; blank lines and lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class RichAlertHostExample {

    @Test
    public void run() throws Exception {
        // setup() takes the Activity to resumed, so dialogs built on it can show.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichAlertWXModule module = new RichAlertWXModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        // Both ways of reporting print alike, so a once-only result and a kept-alive one look the
        // same in the output.
        JSCallback printer = new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
        // The default path is relative to the working directory, and -Dcalls overrides it.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits at the first run of blanks only: "click Read terms" gives "click" and "Read
            // terms". A lone word such as "back" leaves the argument null.
            String[] words = line.split("\\s+", 2);
            String argument = words.length > 1 ? words[1] : null;
            if ("click".equals(words[0])) {
                click(module.alert, argument);
            } else if ("back".equals(words[0])) {
                module.alert.onBackPressed();
            } else {
                call(module, words[0], argument, printer);
            }
            // The first idle runs what the call posted, such as showing or dismissing the alert.
            // The pause lets socket threads deliver, and the second idle runs what they posted.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        module.destroy();
    }

    private static void call(RichAlertWXModule module, String name, String json, JSCallback callback) throws Exception {
        // The first public method with this name and @JSMethod wins, so overloads are not told
        // apart.
        for (Method method : RichAlertWXModule.class.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)) {
                Object[] arguments = {json == null ? null : JSON.parseObject(json), callback};
                // copyOf trims the arguments to the method's arity: a one-parameter method gets
                // only the JSON, and a method with no parameters gets nothing.
                method.invoke(module, Arrays.copyOf(arguments, method.getParameterCount()));
                return;
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + name);
    }

    /**
     * Taps what shows text in the alert: a button or the checkbox, or else a link in the content.
     */
    static void click(Dialog alert, String text) {
        List<TextView> views = new ArrayList<>();
        collect(alert.getWindow().getDecorView(), views);
        // Whole-text matches go first, so a button "Yes" is tapped even if the content also
        // contains "Yes".
        for (TextView view : views) {
            if (view.getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        // Otherwise the first view containing the text is taken and the first ClickableSpan over
        // that text is tapped. The text must lie inside a link there, or the cast or the index
        // throws.
        for (TextView view : views) {
            int at = view.getText().toString().indexOf(text);
            if (at >= 0) {
                ((Spanned) view.getText()).getSpans(at, at + text.length(), ClickableSpan.class)[0].onClick(view);
                return;
            }
        }
        throw new IllegalArgumentException("nothing shows " + text);
    }

    /** Adds the TextViews under view, in the order they show. */
    static void collect(View view, List<TextView> views) {
        // TextView is tested first because Button and CheckBox are TextViews. The depth-first walk
        // gives the title, the content, the checkbox, then the buttons.
        if (view instanceof TextView) {
            views.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
