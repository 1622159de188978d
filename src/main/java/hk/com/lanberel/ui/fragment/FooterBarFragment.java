package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;

/**
 * Bottom bar of a screen: a disclaimer button on the left and a text on the right (the data
 * provider or the last update time). The disclaimer button opens the URL set by the screen.
 */
public class FooterBarFragment extends Fragment {

    private String disclaimerURL;
    /** Text set before the view existed; onPostCreate shows it. */
    private CharSequence pendingText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_sec_footerbar, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();
        View disclaimerButton = root == null ? null : root.findViewById(R.id.leftFooterBarDisclaimerButton);
        if (disclaimerButton != null) {
            disclaimerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDisclaimerClicked();
                }
            });
        }
        onPostCreate(savedInstanceState);
    }

    /** Runs once the bar's view is ready: shows a text set before that. */
    protected void onPostCreate(Bundle savedInstanceState) {
        if (pendingText != null) {
            setText(pendingText.toString());
        }
    }

    protected void onDisclaimerClicked() {
        if (disclaimerURL != null && getActivity() != null) {
            AppUtils.openSecWebView(getActivity(), disclaimerURL);
        }
    }

    public void setDisclaimerURL(String url) {
        this.disclaimerURL = url;
    }

    public TextView getRightFooterBarTimeTextView() {
        View root = getView();
        View view = root == null ? null : root.findViewById(R.id.rightFooterBarTimeTextView);
        return view instanceof TextView ? (TextView) view : null;
    }

    public void setText(String text) {
        TextView view = getRightFooterBarTimeTextView();
        if (view != null) {
            view.setText(text);
            pendingText = null;
        } else {
            pendingText = text;
        }
    }

    public void setText(int resId) {
        Context context = getActivity() != null ? getActivity() : ExtendedApplication.getAppContext();
        setText(context.getString(resId));
    }

    /** Shows the time of the data on screen, e.g. the last portfolio update. */
    public void setLastUpdated(String lastUpdated) {
        setText(lastUpdated == null ? "" : lastUpdated);
    }

    public void setVisible(boolean visible) {
        View root = getView();
        if (root != null) {
            root.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
