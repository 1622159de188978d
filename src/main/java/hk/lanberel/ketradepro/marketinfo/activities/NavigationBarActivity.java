/*
 * Base activity that, on each setContentView, adopts the layout's toolbar as the support action
 * bar, hides the bar's own title and mirrors later title changes into a TextView inside the
 * toolbar.
 */
package hk.lanberel.ketradepro.marketinfo.activities;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import hk.com.lanberel.leegos.trade.R;

public class NavigationBarActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected TextView titleTextView;

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // A title set before setContentView finds no TextView yet and is only passed to super.
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        toolbar = (Toolbar) findViewById(R.id.navigationbar_toolbar);
        setSupportActionBar(toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.navigationbar_toolbar_textview);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }


}
