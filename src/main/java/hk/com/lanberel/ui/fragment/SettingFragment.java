package hk.com.lanberel.ui.fragment;

/**
 * The settings page of the base screens (drawer page 1, settings tab, SettingActivity). The host
 * activity's pause and resume stand for the page hiding and showing again.
 */
public class SettingFragment extends SecSettingFragment {

    public void onHostPause() {
        notifyAllChildWillHidden();
    }

    public void onHostResume() {
        notifyAllChildWillAppear();
    }
}
