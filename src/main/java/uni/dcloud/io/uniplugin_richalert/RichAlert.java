/*
 * Builds a dialog whose views are made in code and stacked in one vertical column, mLayout: each
 * setter creates its view and appends it at once, so views appear in the order the setters are
 * called. Text colours arrive as strings and fall back to RichAlertWXModule.defColor when they are
 * missing or unreadable. Links and the checkbox may fire many times, so they report with
 * invokeAndKeepAlive. A button reports once with invoke and then dismisses the dialog. setPosition
 * moves the window instead of adding a view, so it can be called at any point.
 */
package uni.dcloud.io.uniplugin_richalert;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXResourceUtils;

/**
 * The alert that RichAlertWXModule.show builds: a title, HTML content, a checkbox and a row of
 * buttons, each optional, shown in the order they are set. Its views are built in code.
 */
public class RichAlert extends Dialog {
    /**
     * Keys of the show params for the title, and of each button and the checkbox for their text.
     */
    public static final String TITLE = "title";
    /**
     * Key of the text colour. Its value goes through WXResourceUtils.getColor, so a missing or
     * unreadable colour becomes defColor.
     */
    public static final String TITLE_COLOR = "titleColor";

    /**
     * The one column every setter appends to. It is the dialog's whole content, so nothing shows
     * unless it is added here.
     */
    private final LinearLayout mLayout;

    public RichAlert(Context context) {
        super(context);
        // Drops the dialog's own title bar so only the views below show; Android accepts this only
        // before content is set, which is why it comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setBackgroundColor(Color.WHITE);
        // Padding is in pixels, not dp, so it looks smaller on denser screens.
        mLayout.setPadding(48, 32, 48, 16);
        setContentView(mLayout);
    }

    /**
     * align is "left", "center" or "right". Anything else, or null, means left.
     */
    public void setTitle(String title, int color, String align) {
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(color);
        // The align value goes through gravity below; for example "middle" or null gives LEFT.
        titleView.setGravity(gravity(align));
        mLayout.addView(titleView, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    }

    /**
     * Shows content as HTML that scrolls when long. A tap on a link opens nothing and reports
     * {"type":"a","url":href} on callback.
     */
    public void setContent(String content, int color, String align, final JSCallback callback) {
        // Html.fromHtml returns a Spanned that may not be writable, and copying it into a
        // SpannableString lets the loop swap its spans. For "Read <a href=...>terms</a>" the text
        // is "Read terms", with one URLSpan over characters 5 to 10.
        Spannable text = new SpannableString(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        // Each link is replaced, over the same range, by a URLSpan whose onClick reports the link
        // instead of opening it. The callback must not be null whenever the content holds a link,
        // since a tap calls it.
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            text.removeSpan(link);
            text.setSpan(new URLSpan(link.getURL()) {
                @Override
                public void onClick(View widget) {
                    JSONObject result = new JSONObject();
                    result.put("type", "a");
                    result.put("url", getURL());
                    // Kept alive because the same link, or another one, may be tapped again while
                    // the alert stays open.
                    callback.invokeAndKeepAlive(result);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView contentView = new TextView(getContext());
        contentView.setText(text);
        contentView.setTextColor(color);
        contentView.setGravity(gravity(align));
        // Without LinkMovementMethod, taps never reach the spans' onClick.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(contentView);
        // the weight lets long content shrink to the room left by the other views
        mLayout.addView(scrollView, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 1));
    }

    /**
     * checkBox holds TITLE, TITLE_COLOR and "isSelected", the first state. Each toggle reports
     * {"type":"checkBox","isSelected":state} on callback.
     */
    public void setCheckBox(JSONObject checkBox, final JSCallback callback) {
        CheckBox box = new CheckBox(getContext());
        box.setText(checkBox.getString(TITLE));
        box.setTextColor(WXResourceUtils.getColor(checkBox.getString(TITLE_COLOR), RichAlertWXModule.defColor));
        // fastjson's getBooleanValue gives false when "isSelected" is absent, so the box then
        // starts unticked.
        box.setChecked(checkBox.getBooleanValue("isSelected"));
        // The listener is set after setChecked so the first state is not reported; only the user's
        // toggles are.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JSONObject result = new JSONObject();
                result.put("type", "checkBox");
                result.put("isSelected", isChecked);
                callback.invokeAndKeepAlive(result);
            }
        });
        mLayout.addView(box);
    }

    /**
     * One button per element, left to right, each with TITLE and TITLE_COLOR. A tap on button i
     * reports {"type":"button","index":i} on callback and dismisses the alert.
     */
    public void setButtons(JSONArray buttons, final JSCallback callback) {
        // A LinearLayout is horizontal by default, and width 0 with weight 1 splits the row
        // equally, so three buttons each take a third. An empty array still adds an empty row.
        LinearLayout row = new LinearLayout(getContext());
        for (int i = 0; i < buttons.size(); i++) {
            JSONObject button = buttons.getJSONObject(i);
            Button buttonView = new Button(getContext());
            buttonView.setText(button.getString(TITLE));
            buttonView.setTextColor(WXResourceUtils.getColor(button.getString(TITLE_COLOR), RichAlertWXModule.defColor));
            // A final copy of i, because the listener runs later.
            final int index = i;
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject result = new JSONObject();
                    result.put("type", "button");
                    result.put("index", index);
                    // Uses invoke, not invokeAndKeepAlive, because the button closes the alert;
                    // the report goes out before dismiss.
                    callback.invoke(result);
                    dismiss();
                }
            });
            row.addView(buttonView, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        }
        mLayout.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    }

    /**
     * "top", "center" or "bottom" of the screen. Anything else means center.
     */
    public void setPosition(String position) {
        // Matching is exact and case-sensitive, so "Top" or null gives CENTER.
        if ("top".equals(position)) {
            getWindow().setGravity(Gravity.TOP);
        } else if ("bottom".equals(position)) {
            getWindow().setGravity(Gravity.BOTTOM);
        } else {
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * Sets horizontal gravity only, so the text's vertical placement is unchanged. The literal
     * sits on the left of equals, so a null align gives LEFT instead of throwing.
     */
    private static int gravity(String align) {
        if ("center".equals(align)) {
            return Gravity.CENTER_HORIZONTAL;
        } else if ("right".equals(align)) {
            return Gravity.RIGHT;
        }
        return Gravity.LEFT;
    }
}
