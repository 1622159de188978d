/*
 * Hosts daily and monthly statement tabs that swap child fragments in one container, and opens
 * returned statements as PDF files. onCreateView inflates the CN or standard layout according to
 * ExtendedApplication.isCnVersion, wires both tab buttons and creates both child fragments.
 * onActivityCreated then applies the layout for currentTab. A tab click clears the SessionManager
 * callbacks, sets currentTab and reapplies the layout. onResponse2 decodes hex-encoded statement
 * responses with hexToBytes, writes them under the app's external files directory using names
 * chosen by the child fragments, and launches a viewer chooser through a FileProvider URI.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.FileProvider;

import common.util.debug.log.DebugLog;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.gen_mobile_daily_statement_enq_response;
import hk.com.lanberel.xml.model.gen_mobile_monthly_statement_enq_response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StatementFragment extends ExtendedFragment implements ConnectionListener {

    /**
     * Hint views exist only in the CN layout and are touched only by applyCnTabLayout.
     */
    private View dailyHintView;
    private View monthlyHintView;

    public enum StatementTab
    {
        DAILY,
        MONTHLY
    }
    /**
     * Starts on DAILY, so the first layout applied in onActivityCreated shows the daily child.
     */
    private StatementTab currentTab = StatementTab.DAILY;

    private Button dailyButton;
    private Button monthlyButton;
    /**
     * Created anew in each onCreateView and reused by every replace until the view is recreated.
     */
    private Fragment dailyFragment;
    private Fragment monthlyFragment;

    /**
     * Decoded bytes of the latest statement of each kind, written to disk in onResponse2.
     */
    private byte[] dailyPdfData;
    private byte[] monthlyPdfData;

    /**
     * Paints both buttons as unselected first, then highlights only the current tab, so exactly
     * one button looks selected after a switch.
     */
    private void applyTabLayout() {
        dailyButton.setBackgroundColor(this.getResources().getColor(R.color.theme1_cashio_tab_no_selected_background_color));
        monthlyButton.setBackgroundColor(this.getResources().getColor(R.color.theme1_cashio_tab_no_selected_background_color));
        dailyButton.setTextColor(this.getResources().getColor(R.color.theme1_cashio_tab_no_selected_text_color));
        monthlyButton.setTextColor(this.getResources().getColor(R.color.theme1_cashio_tab_no_selected_text_color));

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        switch (this.currentTab) {
            case DAILY:
                // replace removes whatever child was in the container and puts the chosen one in
                // its place.
                transaction.replace(R.id.estatementContainerLayout, dailyFragment);
                dailyButton.setBackgroundColor(this.getResources().getColor(R.color.theme1_cashio_tab_selected_background_color));
                dailyButton.setTextColor(this.getResources().getColor(R.color.theme1_cashio_tab_selected_text_color));
                break;
            case MONTHLY:
                transaction.replace(R.id.estatementContainerLayout, monthlyFragment);
                monthlyButton.setBackgroundColor(this.getResources().getColor(R.color.theme1_cashio_tab_selected_background_color));
                monthlyButton.setTextColor(this.getResources().getColor(R.color.theme1_cashio_tab_selected_text_color));
                break;
            default:
                break;
        }

        // The transaction must be committed for the swap to take effect.
        transaction.commit();
    }

    /**
     * CN variant. Colours come from theme attributes instead of colour resources, and the hint
     * views mark the current tab. INVISIBLE keeps the hidden hint's space so the layout does not
     * shift.
     */
    private void applyCnTabLayout()
    {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        switch (this.currentTab) {
            case DAILY:
                transaction.replace(R.id.estatementContainerLayout, dailyFragment);
                dailyButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getInstance(), R.attr.cn_estatement_highlight_color));
                dailyButton.setTextColor(AppUtils.getThemeColor(ExtendedApplication.getInstance(), R.attr.cn_estatement_text_color));
                dailyHintView.setVisibility(View.VISIBLE);
                monthlyHintView.setVisibility(View.INVISIBLE);
                break;
            case MONTHLY:
                transaction.replace(R.id.estatementContainerLayout, monthlyFragment);
                monthlyButton.setBackgroundColor(AppUtils.getThemeColor(ExtendedApplication.getInstance(), R.attr.cn_estatement_highlight_color));
                monthlyButton.setTextColor(AppUtils.getThemeColor(ExtendedApplication.getInstance(), R.attr.cn_estatement_text_color));
                dailyHintView.setVisibility(View.INVISIBLE);
                monthlyHintView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        transaction.commit();
    }

    /**
     * Clears the shared SessionManager's callback and UI context when the children are about to be
     * hidden.
     */
    @Override
    public void notifyAllChildWillHidden() {
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().setUIContext(null);
    }

    @Override
    public void notifyAllChildWillAppear() {
    }

    /**
     * Runs after onCreateView, so the buttons and child fragments already exist when the initial
     * tab layout is applied.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.newMessage("onActivityCreated").append(StatementFragment.class.getSimpleName()).toString();

        this.getActivity();

        Drawable unwrappedDrawable = dailyButton.getBackground();
        Drawable wrappedDrawable = unwrappedDrawable.getConstantState().newDrawable();
        // The same flag chose the layout in onCreateView, so the matching apply method is used
        // here.
        if(ExtendedApplication.isCnVersion) {
            applyCnTabLayout();
        }
        else {
            applyTabLayout();
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View returnView = null;

        // The CN layout also carries the two hint views. In the standard layout they stay null.
        if (ExtendedApplication.isCnVersion)
        {
            returnView = inflater.inflate(R.layout.view_cn_estatement, container, false);
            dailyHintView =returnView.findViewById(R.id.dailyStatementHint);
            monthlyHintView = returnView.findViewById(R.id.monthlyStatementHint);

        }
        else
        {
            returnView = inflater.inflate(R.layout.view_estatement, container, false);
        }
        dailyButton = (Button) returnView.findViewById(R.id.dailyStatementButton);
        monthlyButton = (Button) returnView.findViewById(R.id.monthlyStatementButton);

        if (null != dailyButton)
        {
            dailyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both SessionManager callbacks are cleared before the child is swapped.
                    SessionManager.getInstance().setCallback(null);
                    SessionManager.getInstance().setSecondCallback(null);

                    currentTab = StatementTab.DAILY;

                    if (ExtendedApplication.isCnVersion)
                    {
                        applyCnTabLayout();
                    }
                    else
                    {
                        applyTabLayout();
                    }

                }

            });
        }


        if (null != monthlyButton)
        {
            monthlyButton.findViewById(R.id.monthlyStatementButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SessionManager.getInstance().setCallback(null);
                    SessionManager.getInstance().setSecondCallback(null);

                    currentTab = StatementTab.MONTHLY;
                    if (ExtendedApplication.isCnVersion)
                    {
                        applyCnTabLayout();
                    }
                    else
                    {
                        applyTabLayout();
                    }

                }

            });
        }


        // The children are created before the view is returned, so they exist before
        // onActivityCreated first uses them.
        dailyFragment = new DailyStatementFragment();
        monthlyFragment = new MonthlyStatementFragment();

        return returnView;
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle myArgs = getArguments();
    }

    /**
     * Reports every event as handled without acting on it.
     */
    @Override
    public boolean handleEvent(int eventCode, int intParam, Object objectParam)
    {
        return true;
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }

    /**
     * Dispatches on the response type. Null or other types are ignored, and an empty hex string
     * returns before any file is written.
     */
    @Override
    public void onResponse2(XmlRequestMessage request,
                            XMLApiResponseMessage response, int seqNo) {
        if (response != null && response instanceof gen_mobile_daily_statement_enq_response){
            String hexString = ((gen_mobile_daily_statement_enq_response) response).hexStr;

            if (hexString.equals(""))
                return;
            dailyPdfData = StatementFragment.hexToBytes(hexString);
            FileOutputStream fos;
            try {
                // The file name is DailyStatementFragment.selectedStatementDate plus ".pdf".
                // FileOutputStream truncates an existing file of that name.
                File file2 = new File(getActivity().getExternalFilesDir(null), DailyStatementFragment.selectedStatementDate+".pdf");
                fos = new FileOutputStream(file2);
                try {
                    fos.write(dailyPdfData);
                    fos.flush();
                } finally {
                    fos.close();
                }
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                // FileProvider resolves the authority built from the package name plus
                // ".provider". It must match a provider declared with that authority and a path
                // covering the external files directory.
                intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file2), "application/pdf");
                // NO_HISTORY keeps the viewer out of the back stack, and the added flag grants the
                // viewer read access to the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.dailystatementview_file_chooser_title)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (response != null && response instanceof gen_mobile_monthly_statement_enq_response){
            String hexString = ((gen_mobile_monthly_statement_enq_response) response).hexStr;
            if (hexString.equals(""))
                return;
            monthlyPdfData = StatementFragment.hexToBytes(hexString);
            FileOutputStream fos;
            try {
                // The monthly file is named from MonthlyStatementFragment.selectedFileName instead
                // of a date.
                File file2 = new File(getActivity().getExternalFilesDir(null), MonthlyStatementFragment.selectedFileName+".pdf");
                fos = new FileOutputStream(file2);
                try {
                    fos.write(monthlyPdfData);
                    fos.flush();
                } finally {
                    fos.close();
                }
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file2), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Reuses the daily chooser title string for monthly statements.
                startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.dailystatementview_file_chooser_title)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessageProgress(PriceMessage msg, int progress, int max) {
    }

    /**
     * Turns each pair of hex characters into one byte, high nibble first. For "4A", digit('4') is
     * 4, shifted left 4 gives 64, plus digit('A') = 10 gives 74. The output length is len / 2.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i+1), 16));
        }
        return data;
    }


}
