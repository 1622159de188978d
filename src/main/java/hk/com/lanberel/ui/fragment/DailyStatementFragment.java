/*
 * Lists the daily statements and opens a chosen one as a PDF. onActivityCreated shows a progress
 * dialog and requests the statement list; onResponse2 then handles two response types. A list
 * response fills the list with dates, and a tap stores the shown date in selectedStatementDate,
 * shows the progress dialog and requests the file at the matching path. A file response arrives as
 * a hex string, which is decoded, written to the app's external files folder as "<date>.pdf" and
 * offered to a PDF viewer through a FileProvider content URI.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.DailyStatementAdapter;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.gen_mobile_daily_statement_enq_response;
import hk.com.lanberel.xml.model.mobile_daily_statement_enq_response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DailyStatementFragment extends ExtendedFragment implements FragmentHost.FragmentHostListener, ConnectionListener {
	
	/**
	 * Static so the date picked on a tap is still available when the file response arrives; it
	 * becomes the PDF file name.
	 */
	public static String selectedStatementDate;
	/**
	 * Raw "%%"-separated lists from the server; dates and paths are matched by index.
	 */
	private String statementDates;
	private String statementPaths;
	public TextView headerView;

	public DailyStatementFragment() {
		setFragmentLiveCycle(true);
	}
	
	@Override
	public void notifyAllChildWillAppear() {
		// Runs before registration, and needs headerView and the root view from onCreateView.
		this.applyHighlightTheme();
		
		// Registers this fragment as SessionManager's UI context and callback;
		// notifyAllChildWillHidden clears the callback.
		SessionManager.getInstance().setUIContext((ExtendedActivity)getActivity());
		SessionManager.getInstance().setCallback(this);
	}

	@Override
	public void notifyAllChildWillHidden() {
		SessionManager.getInstance().setCallback(null);
		cleanup();
	}

	void cleanup() {
	}

	void applyHighlightTheme() {
		// Without the e-statement theme flag, the background and header keep their layout styling.
		if (ExtendedApplication.useEStatementTheme) {
			int highlightColor = hk.com.lanberel.util.AppUtils.getThemeColor((Context) ExtendedApplication.getFragmentContext(this), R.attr.cn_estatement_highlight_color);
			this.getView().setBackgroundColor(highlightColor);
			
			headerView.setVisibility(View.VISIBLE);
			
			int textColor = hk.com.lanberel.util.AppUtils.getThemeColor((Context) ExtendedApplication.getFragmentContext(this), R.attr.cn_estatement_header_text_color);
			headerView.setTextColor(textColor);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ExtendedActivity)getActivity()).showProgressDialog();
		// The progress dialog shown here is hidden at the start of onResponse2.
		ApiClient.getInstance().requestDailyStatementList();
	}

	/**************************************
	 *	
	 *	Create Fragment View
	 *
	 *	@method onCreateView
	 *	@param inflater, container, savedInstanceState
	 *	@return View
	 *	
	 **************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_daily_statement, container, false);
		// Kept in a field so applyHighlightTheme can restyle the header later.
		headerView = (TextView) view.findViewById(R.id.headerTextView);
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		this.getArguments();
	}
	
	@Override
	public void initContent(Bundle savedInstanceState) {
		this.getActivity();
	}

	@Override
	public void onReady() {
	}

	protected DailyStatementAdapter listAdapter = null;
	protected ListView listView = null;

	private ArrayList<String> displayDates = new ArrayList<String>();

	/**
	 * Decoded bytes of the last statement file, written to disk by the same call that decodes
	 * them.
	 */
	private byte[] pdfData;

	@Override
	public void onResponse2(XmlRequestMessage request,
			XMLApiResponseMessage response, int responseStatus) {
		((ExtendedActivity)getActivity()).hideProgressDialog();
		
		if (response != null && response instanceof mobile_daily_statement_enq_response) {
			
			mobile_daily_statement_enq_response mobileDailyStatementEnqResponse = (mobile_daily_statement_enq_response) response;
			statementDates = mobileDailyStatementEnqResponse.daily_statement_dateStr;
			statementPaths = mobileDailyStatementEnqResponse.daily_statement_pathStr;
			
			// With no dates, a single placeholder row is shown and no click listener is set.
			if(statementDates == null){
				displayDates.clear();
				displayDates.add(this.getActivity().getResources().getString(R.string.statment_no_record));
				listAdapter = new DailyStatementAdapter(this.getActivity(),displayDates);
				listView = (ListView)(this.getView().findViewById(R.id.dailyStatementListView));
			    listView.setAdapter(listAdapter);
			}else{
				
				// "%%" has no regex meaning, so split breaks on it literally; paths must be
				// non-null and in the same order as dates, since a tap position indexes both
				// arrays.
				final String[] dates = statementDates.split("%%");
				final String[] paths = statementPaths.split("%%");
				
				// dates arrive as yyyyMMdd, shown as yyyy-MM-dd
				displayDates.clear();
				for(int i = 0 ; i < dates.length ; i++){
					// Each entry must be at least 8 characters long, or substring throws, and that
					// exception is not caught here.
					String formattedDate = dates[i].substring(0, 4) + "-" + dates[i].substring(4, 6) + "-" + dates[i].substring(6, 8);
					displayDates.add(formattedDate);
				}
				
				listAdapter = new DailyStatementAdapter(this.getActivity(),displayDates);
				listView = (ListView)(this.getView().findViewById(R.id.dailyStatementListView));
				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
						((ExtendedActivity)getActivity()).showProgressDialog();
						// Must be set before the request, since the response handler uses it as
						// the file name.
						selectedStatementDate = displayDates.get(position);
						ApiClient.getInstance().requestDailyStatementFile(paths[position]);
					}
	
				});	
			}
			
		} else if(response != null && response instanceof gen_mobile_daily_statement_enq_response) {
			
			gen_mobile_daily_statement_enq_response generalMobileDailyStatementEnqResposne = (gen_mobile_daily_statement_enq_response) response;
			
			String hexstr = generalMobileDailyStatementEnqResposne.hexStr;
			
			if(!hexstr.equals("")){
				// decode the hex string into the PDF bytes
				int len = hexstr.length();
				// Each pair of hex digits becomes one byte: "4a" gives (4 << 4) + 10 = 74; an odd
				// length would read past the end on the last pair.
				byte[] pdfBytes = new byte[len/2];
				for (int i = 0; i < len; i+= 2) {
					pdfBytes[i/2] = (byte)((Character.digit(hexstr.charAt(i), 16) << 4)
						    								     + Character.digit(hexstr.charAt(i+1), 16));
				}
				pdfData = pdfBytes;
				
				FileOutputStream fos;

				try {
				    // Files go in app-specific external storage; a later statement with the same
				    // date overwrites the earlier file.
				    File file = new File(getActivity().getApplicationContext().getExternalFilesDir(null), selectedStatementDate + ".pdf");

				    fos = new FileOutputStream(file);
				    // The inner finally closes the stream even when write fails, before the outer
				    // catch logs the error.
				    try {
				        fos.write(pdfData);
				        fos.flush();
				    } finally {
				        fos.close();
				    }
				    
				    Intent intent = new Intent(Intent.ACTION_VIEW);
			        Uri uri = Uri.fromFile(file);
			        
			        final int sdk = Build.VERSION.SDK_INT;
			        
			        File newFile = new File(uri.getPath());
			        // The authority is the package name plus ".provider", which must match a
			        // FileProvider declared in the manifest or getUriForFile throws.
			        Uri contentUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getApplicationContext().getPackageName() 
			        		+ ".provider", newFile); 
			        intent.setDataAndType(contentUri, "application/pdf");
			        intent.setFlags(1073741824);
			        // Lets the chosen viewer read the content URI without file access of its own.
			        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			        
        	    	// A chooser is shown, so the user picks the PDF viewer each time.
        	    	startActivity(Intent.createChooser(intent, this.getActivity().getResources().getString(R.string.dailystatementview_file_chooser_title)));	 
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

	@Override
	public void onFragmentAttached(Fragment added) {
	}

	@Override
	public void onMessageProgress(PriceMessage arg0, int arg1, int arg2) {
	}
	
}
