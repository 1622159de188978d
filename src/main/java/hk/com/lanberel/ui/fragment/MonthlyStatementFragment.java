/*
 * Lists the available monthly statement months and opens a chosen statement as a PDF. When the
 * activity is created, it asks ApiClient for the statement list. While visible, it registers
 * itself as SessionManager's second callback, and responses arrive in onResponse2. A list response
 * fills the month list and pairs each row position with a server path. Tapping a row requests that
 * path. The PDF response is then hex-decoded, written to the app's external files directory under
 * the selected month name, and handed to a PDF viewer through a FileProvider URI.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.SecMonthlyStatementAdapter;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.gen_mobile_monthly_statement_enq_response;
import hk.com.lanberel.xml.model.mobile_monthly_statement_enq_response;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MonthlyStatementFragment extends ExtendedFragment implements
        FragmentHost.FragmentHostListener, ConnectionListener {
    public MonthlyStatementFragment() {
        setFragmentLiveCycle(true);
    }

    protected SecMonthlyStatementAdapter adapter = null;
    protected ListView listView = null;

    private String dateStr;
    private String pathStr;
    private ArrayList<String> monthList = new ArrayList<String>();
    /**
     * Static, so it is shared by all instances. It is set on each row tap and read when the PDF
     * response arrives, so a response is saved under whichever month was tapped last.
     */
    public static String selectedFileName;
    private byte[] pdfBytes;
    public TextView headerTextView;

    @Override
    public void notifyAllChildWillAppear() {
        applyStatementTheme();

        SessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
        SessionManager.getInstance().setSecondCallback(this);

    }

    @Override
    public void notifyAllChildWillHidden() {
        SessionManager.getInstance().setSecondCallback(null);
        clearCallbacks();
    }

    /**
     * The theme is applied only when EnableStatementTheme is set; otherwise the header text keeps
     * its layout visibility. It needs the view and headerTextView from onCreateView.
     */
    void applyStatementTheme() {
        if (ExtendedApplication.EnableStatementTheme ) {
            int highlightBgColor = AppUtils.getThemeColor((Context) ExtendedApplication.getHostContext(this), R.attr.cn_estatement_highlight_color);
            getView().setBackgroundColor(highlightBgColor);

            headerTextView.setVisibility(View.VISIBLE);
            headerTextView.setTextColor(AppUtils.getThemeColor((Context) ExtendedApplication.getHostContext(this),
                    R.attr.cn_estatement_header_text_color));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is requested once per activity creation. The reply is handled in onResponse2.
        ApiClient.getInstance().requestStatementList();
    }

    @Override
    public void onFragmentAttached(Fragment childFragment) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_monthly_statement, container, false);
        headerTextView  = (TextView) view.findViewById(R.id.headerTextView);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();

        getArguments();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        getActivity();
    }

    //
    // Fragment Host Listener
    //

    @Override
    public void onReady() {
    }

    @Override
    public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage response, int n) {
        int i;
        if (response != null && response instanceof mobile_monthly_statement_enq_response) {
            mobile_monthly_statement_enq_response reponseModel = (mobile_monthly_statement_enq_response) response;
            dateStr = reponseModel.monthly_statement_dateStr;
            pathStr = reponseModel.monthly_statement_pathStr;

            // With no dates, the list shows a single "no record" row and sets no click listener,
            // so tapping it does nothing.
            if (dateStr == null) {
                monthList.clear();
                monthList.add(getActivity().getResources().getString(R.string.statment_no_record));
                adapter = new SecMonthlyStatementAdapter(getActivity(), monthList);
                listView = (ListView) getView().findViewById(R.id.monthlyStatementListView);
                listView.setAdapter(adapter);
            } else {
                // Dates and paths are parallel lists separated by "%%". Row i uses path i, so the
                // path string needs at least as many entries as the date string.
                final String[] dateStrList = dateStr.split("%%");
                final String[] pathStrList = pathStr.split("%%");
                monthList.clear();

                for (i = 0; i < dateStrList.length; i++) {
                    // Each date entry is turned into a label from its first four characters, a
                    // hyphen, then the next two. For example, "ABCDEF" gives "ABCD-EF". Each entry
                    // must be at least six characters long.
                    String monthStr = dateStrList[i].substring(0, 4) + "-" + dateStrList[i].substring(4, 6);
                    monthList.add(monthStr);
                }

                adapter = new SecMonthlyStatementAdapter(getActivity(), monthList);
                listView = (ListView) getView().findViewById(R.id.monthlyStatementListView);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ((ExtendedActivity) getActivity()).showLoading();
                        // The tapped month label becomes the PDF file name. The path at the same
                        // position is sent to the server.
                        selectedFileName = monthList.get(position);
                        ApiClient.getInstance().requestStatement(pathStrList[position]);
                    }
                });
            }
        } else if (response != null && response instanceof gen_mobile_monthly_statement_enq_response) {
            gen_mobile_monthly_statement_enq_response pdfModel = (gen_mobile_monthly_statement_enq_response) response;
            String pdfHexStr = pdfModel.hexStr;

            // An empty hex string leaves everything unchanged and opens nothing.
            if (!pdfHexStr.equals("")) {
                //Decode Hex to Byte
                int len = pdfHexStr.length();
                // Each pair of hex characters becomes one byte, with the high nibble first. For
                // example, "4a" gives (4 << 4) + 10 = 74.
                byte[] data = new byte[len / 2];
                for (int k = 0; k < len; k += 2) {
                    data[k / 2] = (byte) ((Character.digit(pdfHexStr.charAt(k), 16) << 4)
                            + Character.digit(pdfHexStr.charAt(k + 1), 16));
                }

                pdfBytes = data;


                try {
                    // The file goes in the app-specific external files directory. Opening the same
                    // month again overwrites the earlier file.
                    File statementPDF = new File(getActivity().getExternalFilesDir(null), selectedFileName + ".pdf");
                    try (FileOutputStream fos = new FileOutputStream(statementPDF)) {
                        fos.write(pdfBytes);
                        fos.flush();
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri statementUri = Uri.fromFile(statementPDF);
                    final File file = new File(statementUri.getPath());
                    // FileProvider turns the file into a content URI. The authority, package name
                    // plus ".provider", must match a provider declared for the app, and the file
                    // must lie under one of its configured paths.
                    intent.setDataAndType(FileProvider.getUriForFile(
                            getActivity().getApplicationContext(),
                            getActivity().getApplicationContext().getPackageName() + ".provider",
                            file), "application/pdf");
                    // NO_HISTORY keeps the viewer out of the back stack. The read-permission flag
                    // lets the chosen viewer open the content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(intent,
                            getActivity().getResources().getString(R.string.dailystatementview_file_chooser_title)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


     void clearCallbacks() {}

    @Override
    public void onMessageProgress(PriceMessage message, int current, int total) {

    }
}
