/*
 * Keeps the broker-queue data for a quote screen and draws it on a plate of views added over the
 * fragment's root view. Each setter stores its values and calls redraw, which does nothing until
 * the plate exists, so data can arrive before the plate is built and shows once bind runs. The
 * plate is built by bind, from onViewCreated or the first toggle, and starts hidden; toggle and a
 * tap on the plate switch its visibility.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hk.com.lanberel.NumberFormatter;
import hk.lanberel.ketradepro.config.QuoteColorScheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Broker plate of the quote screen: the broker ids queued at the best bid and ask, with the
 * product, its change and the latest trade times. It lies over the quote screen and is shown or
 * hidden with toggle.
 */
public class BrokerQueue {

    /**
     * The plate and its text views stay null until bind succeeds; redraw checks panel only, since
     * createPanel sets all of them together.
     */
    private LinearLayout panel;
    private TextView headerView;
    private TextView changeView;
    private TextView bidView;
    private TextView askView;
    private TextView timesView;

    private String header = "";
    private double nominal;
    private boolean hasChange;
    private double change;
    private double changePer;
    private int changeBackground;
    private final List<String> transTimes = new ArrayList<String>();
    private final List<String> bidBrokerIDs = new ArrayList<String>();
    private final List<String> askBrokerIDs = new ArrayList<String>();

    /**
     * Adds the plate, hidden, over the fragment's view. Call it from onViewCreated.
     */
    public static void bind(QuoteFragment2 fragment, BrokerQueue queue) {
        // Only a ViewGroup root can take the plate; otherwise panel stays null and toggle then
        // does nothing.
        View root = fragment.getView();
        if (!(root instanceof ViewGroup)) {
            return;
        }
        queue.panel = queue.createPanel(root.getContext());
        queue.panel.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp;
        // Layout params match the root's type so the plate fills it; being added last puts it
        // above the root's existing children.
        if (root instanceof RelativeLayout) {
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (root instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ((ViewGroup) root).addView(queue.panel, lp);
        // Draws any data stored before the plate existed.
        queue.redraw();
    }

    private LinearLayout createPanel(Context context) {
        QuoteColorScheme scheme = QuoteColorScheme.getInstance();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(scheme.backgroundColor);
        // 8 dp of padding in pixels; at density 2.0 that is 16 px.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        // A clickable plate keeps taps from reaching the quote screen beneath; a tap hides it.
        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setVisibility(View.GONE);
            }
        });
        headerView = new TextView(context);
        headerView.setTextColor(scheme.quoteTitleTextColor);
        layout.addView(headerView);
        changeView = new TextView(context);
        changeView.setTextColor(Color.BLACK);
        changeView.setGravity(Gravity.CENTER);
        layout.addView(changeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        bidView = new TextView(context);
        bidView.setTextColor(scheme.bidColor);
        askView = new TextView(context);
        askView.setTextColor(scheme.askColor);
        columns.addView(bidView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        columns.addView(askView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ScrollView scroll = new ScrollView(context);
        scroll.addView(columns);
        // The scrolling bid and ask columns take the height left over by the header, change and
        // times.
        layout.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        timesView = new TextView(context);
        timesView.setTextColor(scheme.valueTextColor);
        layout.addView(timesView);
        return layout;
    }

    public void clear() {
        header = "";
        // change and changePer are kept; clearing hasChange is enough to hide them.
        nominal = 0;
        hasChange = false;
        transTimes.clear();
        bidBrokerIDs.clear();
        askBrokerIDs.clear();
        redraw();
    }

    public void setHeader(String header, double nominal) {
        this.header = header == null ? "" : header;
        this.nominal = nominal;
        redraw();
    }

    /**
     * The header text stays; only the price and the change go.
     */
    public void clearHeader() {
        this.nominal = 0;
        this.hasChange = false;
        redraw();
    }

    /**
     * backgroundRes is the rise, fall or unchanged background drawable of the change.
     */
    public void setChange(double change, double changePer, int backgroundRes) {
        this.hasChange = true;
        this.change = change;
        this.changePer = changePer;
        this.changeBackground = backgroundRes;
        redraw();
    }

    public void setTransTimes(List<String> times) {
        replace(transTimes, times);
    }

    public void setBidBrokerIDs(List<String> ids) {
        replace(bidBrokerIDs, ids);
    }

    public void setAskBrokerIDs(List<String> ids) {
        replace(askBrokerIDs, ids);
    }

    private void replace(List<String> target, List<String> values) {
        target.clear();
        if (values != null) {
            target.addAll(values);
        }
        redraw();
    }

    /**
     * Shows the plate when hidden and hides it when shown.
     */
    public void toggle(QuoteFragment2 fragment) {
        if (panel == null) {
            bind(fragment, this);
        }
        if (panel == null) {
            return;
        }
        // A plate just built by bind is GONE, so the first toggle shows it.
        panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (panel.getVisibility() == View.VISIBLE) {
            // bringToFront keeps the plate above views added to the root after it.
            panel.bringToFront();
            redraw();
        }
    }

    private void redraw() {
        if (panel == null) {
            return;
        }
        // No price is shown while nominal is 0 or less, as after clear or clearHeader.
        headerView.setText(nominal > 0 ? header + "  " + NumberFormatter.formatPrice(nominal) : header);
        // The change is shown only together with a price; INVISIBLE rather than GONE keeps its
        // space so the columns below do not move.
        if (hasChange && nominal > 0) {
            changeView.setVisibility(View.VISIBLE);
            // For example change 0.25 and changePer 1.5 give "+0.250 (+1.50%)"; a fall shows a
            // minus sign.
            changeView.setText(String.format("%+.3f (%+.2f%%)", change, changePer));
            changeView.setBackgroundResource(changeBackground);
        } else {
            changeView.setVisibility(View.INVISIBLE);
        }
        bidView.setText(join(bidBrokerIDs));
        askView.setText(join(askBrokerIDs));
        // Times are joined by newlines and then put on one line separated by spaces.
        timesView.setText(join(transTimes).replace('\n', ' '));
    }

    /**
     * Joins the non-empty values with newlines so each broker id takes its own line; null and
     * empty entries are skipped, so ["A", "", "B"] gives "A\nB".
     */
    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (value == null || value.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
