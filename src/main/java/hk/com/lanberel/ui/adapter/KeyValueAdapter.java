/*
 * Binds a list of key-value entries to rows chosen by each entry's type: the row shows a value as
 * text, offers an editable field with optional plus and minus buttons, or is hidden. Binding also
 * rewrites some placeholder values in the entries themselves, and records the exchange code and
 * contract size in static fields that the step-button listeners read when tapped. Each editable
 * row gets a fresh text watcher and click listeners tied to its holder, so a recycled cell stops
 * feeding the entry it showed before. The row layout is the default cell unless a positive custom
 * layout id was set.
 */
package hk.com.lanberel.ui.adapter;

import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.DecimalInputFilter;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.EventHandler;
import hk.com.lanberel.xml.model.KeyValueInputListEntryModel;

import java.util.ArrayList;

public class KeyValueAdapter extends BaseAdapter {
    /**
     * Static and shared by every adapter instance. Each holds the value from the last bound row
     * with the matching key, not necessarily the row that was tapped, and stays set after the list
     * changes.
     */
    public static String exchangeCode;
    public static String contractSize;

    private ArrayList<KeyValueInputListEntryModel> dataList = null;

    /**
     * 0 selects the default cell layout. Any positive id is inflated instead and has to carry the
     * same view ids, since getView casts whatever findViewById returns.
     */
    protected int cellLayoutResourceId = 0;

    protected int getCellLayoutResourceId() {
        return cellLayoutResourceId;
    }

    public void setCallback(final EventHandler callback) {
    }

    public void setListActionInterface(EventHandler handler) {
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public Object getItem(int pos) {
        return dataList.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        View view = null;
        if (this.dataList == null) {
            return view;
        }
        if (position >= this.dataList.size()) {
            return view;
        }
        KeyValueHolder holder = null;
        if (convertView == null) {
            LayoutInflater mInflater = ExtendedApplication.getCurrentActivity()
                    .getLayoutInflater();

            if (getCellLayoutResourceId() > 0)// custom layout
                convertView = mInflater.inflate(getCellLayoutResourceId(),
                        parentView, false);
            else
                // default layout
                convertView = mInflater.inflate(
                        R.layout.cell_key_value_pair_list, parentView, false);
            view = convertView;

            holder = new KeyValueHolder();
            view.setTag(holder);

            holder.topLayout = (LinearLayout) view
                    .findViewById(R.id.cellTopLayout1);
            holder.titleView = (TextView) view.findViewById(R.id.titleTextView);
            holder.valueView = (TextView) view.findViewById(R.id.valueTextView);
            holder.valueEditText = (EditText) view
                    .findViewById(R.id.valueEditText);
            // The input type straight from the layout is saved before any bind changes it.
            // Options-mode input rows on a recycled cell can then return to it after a password or
            // numeric row used the same view.
            holder.layoutInputType = holder.valueEditText.getInputType();
            // Plus and minus buttons may be absent from a custom layout, which is why every later
            // use checks them for null.
            holder.plusButton = (Button) view.findViewById(R.id.plusButton);
            holder.minusButton = (Button) view.findViewById(R.id.minusButton);
        } else {
            view = convertView;
            holder = (KeyValueHolder) view.getTag();
        }

        holder.rowView = view;
        holder.entry = this.dataList.get(position);

        holder.titleView.setText("");
        holder.valueView.setText("");
        holder.topLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Any exception while binding is printed and the rest of the try is skipped. The row is
        // left with a blank title and value but still gets the colours set below.
        try {

            holder.titleView.setText("");
            holder.valueView.setText("");
            holder.topLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Password values are masked before the value is logged.
            String loggedValue = "password".equals(holder.entry.type) ? "****" : holder.entry.value;
            Log.e("Tester!!", holder.entry.key + " " + loggedValue);
            // These substitutions write into the entry model itself, so the data list keeps 'TBC'
            // or 'N/A' after this bind. A trade_Date of '0001-01-01', for example, stays 'TBC'
            // from then on.
            if (holder.entry.key.equals("trade_Date") && holder.entry.value.equals("0001-01-01")) {
                holder.entry.value = "TBC";

            } else if (holder.entry.key.equals("price_date") && holder.entry.value.equals("0001-01-01")) {
                holder.entry.value = "TBC";

            } else if (holder.entry.key.equals("price") && holder.entry.value.equals("$0")) {
                holder.entry.value = "TBC";

            } else if (holder.entry.key.equals("dividend_class") && holder.entry.value.trim().equals("")) {
                holder.entry.value = "N/A";

            }

            // The static state for the step buttons is refreshed as rows are bound. contract_size
            // takes its hidden field rather than the shown value, and only in options mode.
            if (holder.entry.key.equals("exchange_code") && holder.entry.value != null) {
                exchangeCode = holder.entry.value;
            }

            if (ExtendedApplication.optionsTradingEnabled) {
                if (holder.entry.key.equals("contract_size") && holder.entry.hidden != null) {
                    contractSize = holder.entry.hidden;
                }
            }
            holder.titleView.setText(holder.entry.title);

            // Each branch sets the visibility of every view it touches because the cell may have
            // been used for another type before.
            if (holder.entry.type.equals("text")) {
                holder.valueView.setVisibility(View.VISIBLE);
                holder.valueEditText.setVisibility(View.GONE);
                if (holder.plusButton != null && holder.minusButton != null) {
                    holder.plusButton.setVisibility(View.GONE);
                    holder.minusButton.setVisibility(View.GONE);
                }
                holder.rowView.setVisibility(View.VISIBLE);
                holder.valueView.setText(holder.entry.value);
            } else if (holder.entry.type.equals("input") || holder.entry.type.equals("password")) {
                holder.valueView.setVisibility(View.GONE);
                holder.valueEditText.setVisibility(View.VISIBLE);
                if (holder.plusButton != null && holder.minusButton != null) {
                    holder.plusButton.setVisibility(View.VISIBLE);
                    holder.minusButton.setVisibility(View.VISIBLE);
                }
                holder.rowView.setVisibility(View.VISIBLE);
                holder.valueEditText.setText(holder.entry.value);
                holder.valueEditText.setTag(holder.entry);
                // In options mode an input row keeps the layout's own input type.
                if (holder.entry.type.equals("input")) {
                    if (!ExtendedApplication.optionsTradingEnabled) {
                        holder.valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    } else {
                        holder.valueEditText.setInputType(holder.layoutInputType);
                    }
                } else {
                    holder.valueEditText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // setRawInputType comes after setInputType so it swaps in the numeric keyboard
                // class without resetting the password masking chosen above.
                if (ExtendedApplication.numericKeypadEnabled) {
                    holder.valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                }
                // setFilters replaces the whole filter array, so the filter from the cell's
                // previous row is dropped. The DecimalInputFilter argument is 4 with the
                // four-decimal flag, otherwise 8 in derivatives mode and 3 in any other mode.
                if (ExtendedApplication.fourDecimalInputEnabled) {
                    holder.valueEditText.setFilters(new InputFilter[]{
                            new DecimalInputFilter(4)});
                } else {
                    if (SessionManager.getInstance().getUserSetting().isDerivativesMode()) {
                        holder.valueEditText.setFilters(new InputFilter[]{
                                new DecimalInputFilter(8)});
                    } else {
                        holder.valueEditText.setFilters(new InputFilter[]{
                                new DecimalInputFilter(3)});
                    }

                }

                // The quantity row is found by comparing its title to the localized order quantity
                // string. INVISIBLE keeps the buttons' space, so the field width stays the same.
                if (ExtendedApplication.hideQtyStepButtonsEnabled) {
                    if (holder.titleView.getText().equals(ExtendedApplication.getInstance()
                            .getApplicationContext().getResources().getString(R.string.orderinput_qty))) {
                        if (holder.plusButton != null && holder.minusButton != null) {
                            holder.plusButton.setVisibility(View.INVISIBLE);
                            holder.minusButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // Removing the old watcher first keeps a recycled field from piling up watchers
                // and from writing edits into the entry it showed before.
                if (holder.valueWatcher != null) {
                    holder.valueEditText.removeTextChangedListener(holder.valueWatcher);
                }
                EntryValueWatcher mAppSessionHolder = new EntryValueWatcher(holder);
                holder.valueWatcher = mAppSessionHolder;
                holder.valueEditText.addTextChangedListener(mAppSessionHolder);
            } else if (holder.entry.type.equals("hidden")) {
                holder.valueView.setVisibility(View.GONE);
                holder.valueEditText.setVisibility(View.GONE);
                if (holder.plusButton != null && holder.minusButton != null) {
                    holder.plusButton.setVisibility(View.GONE);
                    holder.minusButton.setVisibility(View.GONE);
                }
                holder.rowView.setVisibility(View.GONE);
            }
            if (holder.valueView.getLayoutParams().width != 0) {

                final KeyValueHolder mKeyValueHolder = holder;
                ViewTreeObserver vto = holder.valueView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new GlobalLayoutListener(mKeyValueHolder));
            }

            // setOnClickListener replaces the previous listener, so the buttons always act on the
            // holder bound last.
            if (holder.minusButton != null) {
                holder.valueEditText.getText().toString();
                holder.minusButton.setOnClickListener(new DecrementClickListener(holder));
            }

            if (holder.plusButton != null) {
                holder.valueEditText.getText().toString();
                holder.plusButton.setOnClickListener(new IncrementClickListener(holder));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Background and title colours are applied outside the try, so they are set even when
        // binding failed.
        view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_key_value_table_colour));
        holder.titleView.setTextColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.theme1_key_pair_title_text_colour));

        return view;
    }

    public void setCellLayoutResourceId(int cellLayoutResourceId) {
        this.cellLayoutResourceId = cellLayoutResourceId;
    }

    /**
     * Keeps the caller's list itself, and binding mutates its entries as described above.
     */
    public void setDataObject(ArrayList<KeyValueInputListEntryModel> dataList) {
        this.dataList = dataList;
    }

    /**
     * View holder stored in the row's tag. entry is the model bound last, and valueWatcher is the
     * watcher currently attached to valueEditText.
     */
    public static class KeyValueHolder {
        public KeyValueInputListEntryModel entry;
        public View rowView;
        public TextView titleView;
        public TextView valueView;
        public EditText valueEditText;
        /** The layout's own input type of valueEditText, before any row set one. */
        public int layoutInputType;
        public Button plusButton;
        public Button minusButton;
        public LinearLayout topLayout;
        public EntryValueWatcher valueWatcher;

        /**
         * Snaps value to the nearest multiple of step: 1.234 with step 0.01 gives round(123.4) =
         * 123, which times 0.01 is about 1.23. A step of 0 gives 0, since Math.round turns the
         * infinite or NaN quotient into a long that is then multiplied by 0.
         */
        public double roundToStep(double value, double step) {
            return Math.round(value / step) * step;
        }

    }

}
