package hk.com.lanberel.ui;

import android.os.Bundle;

/**
 * Fills a screen's views once its layout exists; ExtendedActivity calls it after setContentView and
 * ExtendedFragment from onActivityCreated.
 */
public interface ContentInitializer {
    void initContent(Bundle savedInstanceState);
}
