package hk.com.lanberel.ui.adapter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a key/value row's entry in step with its edit text, so the list's entries hold what the
 * user typed.
 */
class EntryValueWatcher implements TextWatcher {
    final KeyValueAdapter.KeyValueHolder holder;

    EntryValueWatcher(KeyValueAdapter.KeyValueHolder holder) {
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The entry is the one the edit text was bound to (its tag), not a later row that reused
        // the holder.
        Object tag = holder.valueEditText.getTag();
        if (tag == holder.entry) {
            holder.entry.value = s.toString();
        }
    }
}
