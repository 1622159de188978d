/*
 * Builds a scrollable vertical form in code and leaves the page-specific parts to subclasses:
 * extra fields, the request sent, the request type to match and the callback registration. The
 * currency starts as the session's base currency and changes only through the list dialog. On
 * submit, the amount is cleaned and checked first. Only then are the callback registered, the UI
 * context set and the subclass's submit called. A successful reply whose request type matches this
 * page's type reaches onRequestAccepted; all other replies are ignored.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;

/**
 * Form shared by the deposit and withdrawal pages of CashioFragment: currency (from the session's
 * currencies, base currency first), amount and the subclass's fields, then a submit button.
 */
abstract class CashRequestFragment extends ExtendedFragment implements ConnectionListener {

    protected LinearLayout form;
    protected Button currencyButton;
    protected EditText amountEdit;
    protected String currency;

    /** Adds the page's own fields under the amount. */
    protected abstract void addFields(LinearLayout form);

    /** Sends the request for a checked amount. */
    protected abstract void submit(String amount, String ccy);

    /** The request type whose reply this page handles. */
    protected abstract String requestType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels, truncating the fraction; at density 2.0 the padding is 32 px on
        // each side, and at 1.5 it is 24 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);

        // The button shows this value until chooseCurrency replaces it, so submit uses the base
        // currency unless the user picks another.
        currency = SessionManager.getInstance().getBaseCCY();
        addCaption(R.string.cashio_currency_caption);
        currencyButton = new Button(activity);
        currencyButton.setText(currency);
        currencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCurrency();
            }
        });
        form.addView(currencyButton);
        // Only digits and a decimal point can be typed, so a sign cannot be entered, but
        // checkedAmount still rejects zero and empty input.
        amountEdit = addEdit(R.string.cashio_amount_caption, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Runs before the submit button is added, so the subclass's fields always sit between the
        // amount and the submit button.
        addFields(form);

        Button submitButton = new Button(activity);
        submitButton.setText(R.string.cashio_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });
        form.addView(submitButton);

        // ScrollView holds exactly one child, which is the whole form, so long subclass forms can
        // scroll.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(form);
        return scroll;
    }

    /**
     * Appends to form, so it may be called only once onCreateView has created form; addEdit
     * depends on this too.
     */
    protected TextView addCaption(int captionResId) {
        TextView caption = new TextView(getActivity());
        caption.setText(captionResId);
        form.addView(caption);
        return caption;
    }

    protected EditText addEdit(int captionResId, int inputType) {
        addCaption(captionResId);
        EditText edit = new EditText(getActivity());
        edit.setInputType(inputType);
        form.addView(edit);
        return edit;
    }

    void chooseCurrency() {
        final String[] currencies = SessionManager.getInstance().getCurrencyTitleArray();
        // With no currencies, no dialog opens and the current currency stays.
        if (currencies == null || currencies.length == 0) {
            return;
        }
        AppUtils.getInstance().showListDialog(getActivity(), currencies, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item in the same array the dialog showed, so it
                // maps straight to a title.
                currency = currencies[which];
                currencyButton.setText(currency);
                onCurrencyChanged();
            }
        });
    }

    /** Called after the user chose another currency. */
    protected void onCurrencyChanged() {
    }

    /** A positive amount is required; null when it is not given. */
    protected String checkedAmount() {
        // Removes thousands separators and spaces: "1,234.50 " becomes "1234.50", and that cleaned
        // text is returned rather than a reformatted number.
        String amount = amountEdit.getText().toString().replace(",", "").trim();
        try {
            // Empty text throws and falls through; "0" fails the test; "NaN" parses but NaN > 0 is
            // false; all three end in the alert.
            if (Double.parseDouble(amount) > 0) {
                return amount;
            }
        } catch (NumberFormatException e) {
            // falls through to the alert
        }
        AppUtils.getInstance().showAlertResId(getActivity(), R.string.cashio_invalid_amount);
        return null;
    }

    void onSubmitClicked() {
        String amount = checkedAmount();
        if (amount != null) {
            // The callback is registered before the request is sent, so that the reply can reach
            // this page.
            registerCallback();
            SessionManager.getInstance().setUIContext(getActivity());
            submit(amount, currency);
        }
    }

    /** Deposit and withdrawal sit in one screen, so each page takes its own callback slot. */
    protected abstract void registerCallback();

    /** Called with the successful reply to this page's request. */
    protected void onRequestAccepted(XMLApiResponseMessage response) {
        // Only the amount is cleared; the chosen currency and the subclass's fields keep their
        // values.
        amountEdit.setText("");
    }

    @Override
    public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage response, int tag) {
        // requestType() is the receiver of equals, so it must not return null; failed replies
        // reach no handler here.
        if (request != null && response != null && requestType().equals(request.getRequestMessage().a_type)
                && response.isSuccess()) {
            onRequestAccepted(response);
        }
    }

    /**
     * The remaining listener and fragment callbacks are not used by the form and do nothing.
     */
    @Override
    public void onReady() {
    }

    @Override
    public void onMessageProgress(PriceMessage message, int current, int total) {
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }
}
