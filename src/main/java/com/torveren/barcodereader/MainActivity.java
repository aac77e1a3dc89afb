/*
 * Runs a barcode counting screen: each scan is matched to a goods record and to a box size, then
 * saved as a quantity row for the selected trade type and client in the local database and shown
 * as a row in a table. A scan flows from the edBarcode key listener through onReadBarcode, which
 * picks the box size, into onReadBarcodeProc, which inserts or increments a GoodsQty.
 * aLoadedGoodsQtyList_ and aLoadedGoodsQtyViewList_ hold the database rows and their table rows at
 * the same index, and LoadGoodsQty rebuilds both whenever the spinners change. Receiving masters
 * chains GetClientsListTask, then myHandler, then GetGoodsListTask, then myHandler again to
 * rebuild the spinners. Sending posts the loaded rows as XML to a server whose address comes from
 * shared preferences.
 */
package com.torveren.barcodereader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torveren.Common.CommAlertDialog;
import com.torveren.Common.CommAlertDialogDefine.ECommAlertSelected;
import com.torveren.Common.CommAlertDialogDefine.ECommAlertType;
import com.torveren.Common.CommAlertDialogSelectedListener;
import com.torveren.Common.CommButton;
import com.torveren.Common.CommString;
import com.torveren.Common.CommUtils;
import com.torveren.barcodereader.Model.Client;
import com.torveren.barcodereader.Model.ClientsHelper;
import com.torveren.barcodereader.Model.DatabaseWrapper;
import com.torveren.barcodereader.Model.Goods;
import com.torveren.barcodereader.Model.GoodsQty;
import com.torveren.barcodereader.Model.GoodsQtyHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MainActivity extends Activity {
	/**
	 * Gates the StrictMode policy set at the start of onCreate.
	 */
	private static final boolean DEVELOPER_MODE = true;
	/**
	 * Message codes that the background tasks post to myHandler so that the follow-up work runs on
	 * the main thread.
	 */
	private static final int AFTER_GETCLIENTSLIST_TASK = 0;
	private static final int AFTER_GETGOODSLIST_TASK = 1;
	/**
	 * Opened in onCreate and closed and set to null in onDestroy; every database helper is reached
	 * through this wrapper.
	 */
	DatabaseWrapper db_;
	/**
	 * Set only by LoadGoodsQty; SendGoodsQtyListTask sends this trade type and aLoadedClient_ in
	 * the CLIENT header, so they describe the rows that are actually shown.
	 */
	String sLoadedTradeType_;
	Client aLoadedClient_;
	/**
	 * The model list and the view list stay parallel: entry i of the view list is the table row
	 * for entry i of the model list, and ToListView(i, ...) depends on that to find the row to
	 * refresh.
	 */
	List<GoodsQty> aLoadedGoodsQtyList_;
	List<View> aLoadedGoodsQtyViewList_;
	/**
	 * Highlighted table row, or null. Its tag holds the GoodsQty id as a Long, which deleteOne,
	 * IncreaseQty and scrollToSelectedRow use to find the record.
	 */
	View vLastSelectedTableRow_;
	/**
	 * The scanned text and its goods record are kept in fields because the box-size dialog in
	 * onReadBarcode finishes later, and its click handler reads them when it calls
	 * onReadBarcodeProc.
	 */
	String mReadBarcode;
	Goods mReadGoods;
	/**
	 * Paging offset for add100TestData; it moves forward by 100 after each full page.
	 */
	int mFromIndex_;
	
	/**
	 * State of the used-clients dialog: the list it shows and the chosen index, which is set to -1
	 * when the dialog is cancelled.
	 */
	int nUsedClientSelectedIndex_ = 0;
	List<Client> aUsedClientList_ = null;
	
	/**
	 * Request code that onActivityResult compares against before it rebuilds the spinners.
	 */
	static int ACTIVITYREQUESTCODE_RECEIVEMASTER; 
	
	/**
	 * The background tasks post to this handler from doInBackground because views can only be
	 * touched on the main thread. It receives the clients-done message and starts the goods
	 * download, then receives the goods-done message and refreshes the screen.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case AFTER_GETCLIENTSLIST_TASK :
			{
				// clients received: continue with the goods list
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
				String ip = pref.getString("prefServerIP", "");
				String port = pref.getString("prefServerPort", "");
				String urlGetGoodsList = "http://" + ip + ":" + port + "/getgoodslist";
				new GetGoodsListTask(MainActivity.this).execute(urlGetGoodsList);
			}
				break;
			case AFTER_GETGOODSLIST_TASK :
				// Goods and clients were replaced, so the count label and both spinners are
				// rebuilt; rebuilding the clients spinner reloads the quantity table through its
				// selection listener.
				showGoodsCount();
				CreateTradeTypeSpinner();
				CreateClientsSpinner();
				setFocusToEditBarcode();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Logs disk and network access made on the main thread; penaltyLog only writes to the log
		// and does not stop the app.
		if(DEVELOPER_MODE) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
	        .detectDiskReads()
	        .detectDiskWrites()
	        .detectNetwork()   // or .detectAll() for all detectable problems
	        .penaltyLog()
	        .build());
		}

		super.onCreate(savedInstanceState);
		
	    // Locks the screen to portrait so the activity is not rebuilt, and its loaded state lost,
	    // when the device rotates.
	    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		

		setContentView(R.layout.activity_main);

		// Starts with nothing loaded; LoadGoodsQty fills these fields once a client is chosen or
		// found to be missing.
		sLoadedTradeType_ = "";
		aLoadedClient_ = null;
		aLoadedGoodsQtyList_ = null;
		aLoadedGoodsQtyViewList_ = null;
		vLastSelectedTableRow_ = null;
		mReadBarcode = "";
		mFromIndex_ = 0;
		
		db_ = new DatabaseWrapper(getApplicationContext());
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The box toggle starts in the state saved in preferences; onReadBarcode reads the toggle
		// for every scan.
		boolean b = pref.getBoolean("prefStartWithBox", false);
		ToggleButton btn = (ToggleButton)findViewById(R.id.btnIsBox);
		btn.setChecked(b);
		
		EditText edBarcode = (EditText)findViewById(R.id.edBarcode);
		edBarcode.setTextSize(46.0F);
		edBarcode.setTypeface(null, Typeface.BOLD);
		// Scanner input ends with Enter. The listener accepts the IME done or search codes
		// compared against keyCode, or an Enter key-down without Shift, and only for edBarcode.
		edBarcode.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == EditorInfo.IME_ACTION_DONE 
						|| keyCode == EditorInfo.IME_ACTION_SEARCH
						|| event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& event.isShiftPressed() == false
						&& v.getId() == R.id.edBarcode) {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
					// A setting above 0 cuts the input to that many characters, for example a
					// limit of 13 on a 15-character read keeps the first 13. A setting of 0 means
					// no limit. parseInt throws if the preference is not a number.
					String maxBarcodeLength = pref.getString("prefMaxBarcodeLength", "0");
					int iMaxBarcodeLength = Integer.parseInt(maxBarcodeLength);
					EditText edBarcode = (EditText)v;
					String barcode = edBarcode.getText().toString();				
					int barcodeLen = barcode.length();
					if ((iMaxBarcodeLength > 0) && (barcodeLen > 0)) {
				        int endIndexOfData = ((iMaxBarcodeLength < barcodeLen) ? iMaxBarcodeLength : barcodeLen);
						barcode = barcode.substring(0, endIndexOfData);
					}
					// Trims the text, then drops one leading '&' or '#' and trims again, so "#
					// 1234 " becomes "1234".
					barcode = barcode.trim();
					int len = barcode.length();
					if ((len > 0) && (barcode.charAt(0) == '&' || barcode.charAt(0) == '#')) {
						barcode = barcode.substring(1).trim();
					}

					// Returns true so the Enter key is consumed, and clears the field so the next
					// scan starts empty.
					mReadBarcode = barcode;
					onReadBarcode();
					edBarcode.setText("");
					setFocusToEditBarcode();
					return true;
				}
				
				// Other keys return false so the characters still go into the field; focus is
				// forced back to it either way.
				setFocusToEditBarcode();

				return false;
			}
			});
		
		Button button;
		button = (Button)findViewById(R.id.btnDeleteOne);
		button.setBackgroundResource(R.drawable.button_delete);
		CommButton.buttonEffect(button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteOne();
				setFocusToEditBarcode();
			}
		});
		
		// The ±10 buttons do nothing for trade types that ClientsHelper marks as read-only. A
		// prefIncDec10Type of "0" makes IncreaseQty snap the result to a multiple of 10.
		button = (Button)findViewById(R.id.btnIncrease10);
		button.setBackgroundResource(R.drawable.button_plus10);
		CommButton.buttonEffect(button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tradeType = getSelectedTradeType();
				boolean bRO = ClientsHelper.isReadOnlyQtyTradeType(tradeType);
				if (!bRO){
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
					String fixedQty = pref.getString("prefIncDec10Type", "0");
					IncreaseQty(10.0, fixedQty.equalsIgnoreCase("0"));
					setFocusToEditBarcode();
				}
			}
		});
	
		button = (Button)findViewById(R.id.btnDecrease10);
		button.setBackgroundResource(R.drawable.button_minus10);
		CommButton.buttonEffect(button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tradeType = getSelectedTradeType();
				boolean bRO = ClientsHelper.isReadOnlyQtyTradeType(tradeType);
				if (!bRO){
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
					String fixedQty = pref.getString("prefIncDec10Type", "0");
					IncreaseQty(-10.0, fixedQty.equalsIgnoreCase("0"));
					setFocusToEditBarcode();
				}
			}
		});
		// The ±1 buttons never snap; they just add or subtract one box or one item.
		button = (Button)findViewById(R.id.btnIncrease1);
		button.setBackgroundResource(R.drawable.button_plus1);
		CommButton.buttonEffect(button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tradeType = getSelectedTradeType();
				boolean bRO = ClientsHelper.isReadOnlyQtyTradeType(tradeType);
				if (!bRO){
					IncreaseQty(1.0, false);
					setFocusToEditBarcode();
				}
			}
		});
	
		button = (Button)findViewById(R.id.btnDecrease1);
		button.setBackgroundResource(R.drawable.button_minus1);
		CommButton.buttonEffect(button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tradeType = getSelectedTradeType();
				boolean bRO = ClientsHelper.isReadOnlyQtyTradeType(tradeType);
				if (!bRO){
					IncreaseQty(-1.0, false);
					setFocusToEditBarcode();
				}
			}
		});

		// Initial fill: building the trade type spinner gives the clients spinner a trade type to
		// query, and the clients spinner then triggers LoadGoodsQty.
		showGoodsCount();
		CreateTradeTypeSpinner();
		CreateClientsSpinner();
		
		setFocusToEditBarcode();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		// Closes the database once the activity is gone; db_ is null after this.
		db_.closeDB();
		db_ = null;
	}
	
	@Override
	protected void onResume(){
		super.onResume();

		setFocusToEditBarcode();
        // Keeps the soft keyboard hidden while edBarcode has focus, so scanner input lands in the
        // field without covering the table.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 6 are matched by number in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.menu_using_clients_list));
		menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.menu_send_current_barcodes));
		menu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.menu_delete_current_barcodes));
		menu.add(Menu.NONE, 4, Menu.NONE, getString(R.string.menu_delete_all_barcodes));
		menu.add(Menu.NONE, 5, Menu.NONE, getString(R.string.menu_receive_masters));
		menu.add(Menu.NONE, 6, Menu.NONE, getString(R.string.menu_settings));
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every action that changes data or talks to the server first asks in a yes/no dialog and
		// runs only when YES is chosen.
		switch (item.getItemId()) {
		case 1 :
			showUsedClientList();
			break;
		case 2 :
		{
			// Sending is skipped silently for read-only trade types.
			String tradeType = getSelectedTradeType();
			boolean bRO = ClientsHelper.isReadOnlyQtyTradeType(tradeType);
			if (!bRO){
				new CommAlertDialog(this, ECommAlertType.ecatYESNO)
				.setMessage("\n" + getString(R.string.msg_send_current_barcodes_q) + "\n")
				.setPositiveButton(getString(R.string.yes))
				.setNegativeButton(getString(R.string.no))
				.setOnSelectedListener(new CommAlertDialogSelectedListener() {
					public void OnButtonSelected(ECommAlertSelected selected) {
						if(selected == ECommAlertSelected.ecasYES) {
							sendGoodsQtyOfClient();
							setFocusToEditBarcode();
						}
					}
				})
				.show();
			}
		}
			break;

		case 3 :
		{
			// Deletes only the rows of the current trade type and client.
			new CommAlertDialog(this, ECommAlertType.ecatYESNO)
			.setMessage("\n" + getString(R.string.msg_delete_current_barcodes_q) + "\n")
			.setPositiveButton(getString(R.string.yes))
			.setNegativeButton(getString(R.string.no))
			.setOnSelectedListener(new CommAlertDialogSelectedListener() {
				public void OnButtonSelected(ECommAlertSelected selected) {
					if(selected == ECommAlertSelected.ecasYES) {
						deleteGoodsQtyOfClient();
						setFocusToEditBarcode();
					}
				}
			})
			.show();
		}
			break;

		case 4 :
		{
			// Deletes the recorded rows of every trade type and client.
			new CommAlertDialog(this, ECommAlertType.ecatYESNO)
			.setMessage("\n" + getString(R.string.msg_delete_all_barcodes_q) + "\n")
			.setPositiveButton(getString(R.string.yes))
			.setNegativeButton(getString(R.string.no))
			.setOnSelectedListener(new CommAlertDialogSelectedListener() {
				public void OnButtonSelected(ECommAlertSelected selected) {
					if(selected == ECommAlertSelected.ecasYES) {
						deleteAllGoodsQty();
						setFocusToEditBarcode();
					}
				}
			})
			.show();
		}
			break;

		case 5 :
		{
			// Replaces the client and goods masters with the server's lists.
			new CommAlertDialog(this, ECommAlertType.ecatYESNO)
			.setMessage("\n" + getString(R.string.msg_receive_masters_q) + "\n")
			.setPositiveButton(getString(R.string.yes))
			.setNegativeButton(getString(R.string.no))
			.setOnSelectedListener(new CommAlertDialogSelectedListener() {
				public void OnButtonSelected(ECommAlertSelected selected) {
					if(selected == ECommAlertSelected.ecasYES) {
						receiveMaster();
						setFocusToEditBarcode();
					}
				}
			})
			.show();
		}
	        break;

		case 6 :
			showSetting();
			setFocusToEditBarcode();
			break;
			
		// Id 7 feeds up to 100 stored barcodes through the scan path via add100TestData, after
		// confirmation.
		case 7 :
		{
			new CommAlertDialog(this, ECommAlertType.ecatYESNO)
			.setMessage("\n" + getString(R.string.msg_add_test_row_q) + "\n")
			.setPositiveButton(getString(R.string.yes))
			.setNegativeButton(getString(R.string.no))
			.setOnSelectedListener(new CommAlertDialogSelectedListener() {
				public void OnButtonSelected(ECommAlertSelected selected) {
					if(selected == ECommAlertSelected.ecasYES) {
						add100TestData();
						setFocusToEditBarcode();
					}
				}
			})
			.show();
		}
			break;

		}
 
		return true;
	}
	/**
	 * Lists the clients that already have recorded rows for the current trade type. Choosing one
	 * and pressing Select moves the clients spinner to it, and the spinner listener then reloads
	 * the table. An empty list only shows a toast.
	 */
	private void showUsedClientList() {
		String tradeType = getSelectedTradeType();
		nUsedClientSelectedIndex_ = 0;
		aUsedClientList_ = db_.getClientsHelper().getUsedClients(tradeType);
		if(aUsedClientList_.size() < 1) {
			CommUtils.showToast(this, getString(R.string.msg_no_client_in_using));
			return;
		}
		
		String[] usedClientListString = new String[aUsedClientList_.size()];
		for(int i=0; i < aUsedClientList_.size(); i++) {
			// Each entry is shown as "name (code)".
			usedClientListString[i] = aUsedClientList_.get(i).getName() + " (" + aUsedClientList_.get(i).getCode() + ")";
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.clients_in_using));
        DialogInterface.OnClickListener listenerOnClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	nUsedClientSelectedIndex_ = which;
            }
        };
        builder.setSingleChoiceItems(usedClientListString, nUsedClientSelectedIndex_, listenerOnClick);
        
        DialogInterface.OnClickListener listenerPosiClient = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index is -1 only after Cancel; it starts at 0, so Select with no tap picks
				// the first client.
				if(nUsedClientSelectedIndex_ >= 0) {
					String clientCode = aUsedClientList_.get(nUsedClientSelectedIndex_).getCode();
					if(!clientCode.isEmpty()) {
						Spinner spinClients = (Spinner)findViewById(R.id.spinClients);
						// The match is by code, ignoring case; -1 means the client is not in the
						// spinner for this trade type, and then nothing changes.
						int nClientsSpinnerPos = getPositionOfClientsSpinner(clientCode);
						if(nClientsSpinnerPos >= 0) {
							spinClients.setSelection(nClientsSpinnerPos);
							setFocusToEditBarcode();
						}
					}
				}
			}
        };
        builder.setPositiveButton(getString(R.string.select), listenerPosiClient);
        
        DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				nUsedClientSelectedIndex_ = -1;
			}
        };
        builder.setNegativeButton(getString(R.string.cancel), listenerCancel);
		builder.show();
	}
	
	/**
	 * Runs in the background; the task reads aLoadedGoodsQtyList_, sLoadedTradeType_ and
	 * aLoadedClient_, so it sends what LoadGoodsQty last loaded.
	 */
	private void sendGoodsQtyOfClient() {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String ip = pref.getString("prefServerIP", "");
		String port = pref.getString("prefServerPort", "");
		String urlSendGoodsQtyList = "http://" + ip + ":" + port + "/sendgoodsqtylist";
		new SendGoodsQtyListTask(this).execute(urlSendGoodsQtyList);
	}
	private void deleteGoodsQtyOfClient() {
		
		try {
			String tradeType = getSelectedTradeType();
			Client client = getSelectedClient();
			// With no client selected an empty client code is passed.
			db_.getGoodsQtyHelper().deleteGoodsQty(tradeType, client!=null ? client.getCode() : "");
			CommUtils.showToast(this, getString(R.string.msg_succ_delete_current_barcodes));
		} catch(Exception ex) {
			CommUtils.showToast(this, getString(R.string.msg_fail_delete_current_barcodes) + " \n - Error: " + ex.getMessage());
		}
		// Reloads the table from the database; onClientChanged ignores its arguments, so -1 is
		// only a placeholder.
		onClientChanged(-1, -1);
		setFocusToEditBarcode();
	}
	private void deleteAllGoodsQty() {
		
		try {
			// Called with an empty trade type and an empty client code; the table is reloaded
			// afterwards whether or not the delete threw.
			db_.getGoodsQtyHelper().deleteGoodsQty("", "");
			CommUtils.showToast(this, getString(R.string.msg_succ_delete_all_barcodes));
		} catch(Exception ex) {
			CommUtils.showToast(this, getString(R.string.msg_fail_delete_all_barcodes) + " \n - Error: " + ex.getMessage());
		}
		onClientChanged(-1, -1);
		setFocusToEditBarcode();
	}
	/**
	 * Only the clients download starts here; the goods download follows from myHandler once the
	 * clients are stored.
	 */
	private void receiveMaster(){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String ip = pref.getString("prefServerIP", "");
		String port = pref.getString("prefServerPort", "");
		String urlGetClientsList = "http://" + ip + ":" + port + "/getclientslist";
		new GetClientsListTask(this).execute(urlGetClientsList);

	}
	private void showSetting() {
		Intent i = new Intent(this, SettingsActivity.class);
        startActivity(i);
	}
	/**
	 * Fetches up to 100 stored barcodes starting at mFromIndex_ and sends each through
	 * onReadBarcode as if it had been scanned. A full page moves the offset on by 100 and a
	 * shorter page resets it to 0: with 250 goods, runs start at 0, 100 and 200, where 50 come
	 * back, and the next run starts at 0 again.
	 */
	private void add100TestData() {
		try
		{
			//Edit Text
			EditText edBarcode = (EditText)findViewById(R.id.edBarcode);
			List<String> listBarcode = db_.getGoodsHelper().getGoodsBarcodeList(mFromIndex_, 100);
			if(listBarcode.size() == 100) {
				mFromIndex_ += 100;
			} else {
				mFromIndex_ = 0;
			}
			for(int i = 0; i < listBarcode.size(); i++) {
				mReadBarcode = listBarcode.get(i);
				onReadBarcode();
			}
			edBarcode.setText("");
	    	CommUtils.showToast(this, getString(R.string.success));
		} catch(Exception ex) {
	    	CommUtils.showToast(this, getString(R.string.fail) + " \n - Error: " + ex.getMessage());
		}
		setFocusToEditBarcode();
	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Rebuilds the spinners only for this request code with a cancelled result.
    	if (requestCode == ACTIVITYREQUESTCODE_RECEIVEMASTER && resultCode == RESULT_CANCELED){
    		CreateTradeTypeSpinner();
    		CreateClientsSpinner();
    		setFocusToEditBarcode();
    	}
    }

	/**
	 * Spinner positions follow R.array.TradeTypeList, and getSelectedTradeType maps a position to
	 * a code through ClientsHelper.getTradeType_Index2Code, so the array order and that mapping
	 * must match.
	 */
	private void CreateTradeTypeSpinner() {
		
		Spinner spin = (Spinner)findViewById(R.id.spinTradeType);
		
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.TradeTypeList, 
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
	        
        spin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// A new trade type changes which clients exist, so the clients spinner is
					// rebuilt, and that reloads the table.
					onTradeTypeChanged(position, id);
					setFocusToEditBarcode();
				}
				public void onNothingSelected(AdapterView<?> arg0) {
					CommUtils.showToast(MainActivity.this, getString(R.string.msg_select_trading_type));
					setFocusToEditBarcode();
				}
			});
	}
	
	/**
	 * Fills the clients spinner with clients of the current trade type; ArrayAdapter shows each
	 * Client through its toString.
	 */
	private void CreateClientsSpinner() {
		
		Spinner spinClients = (Spinner)findViewById(R.id.spinClients);
		
		String tradeType = getSelectedTradeType();		
		List <Client> clientList = db_.getClientsHelper().getClients(tradeType); 
		ArrayAdapter<Client> adapterClients = new ArrayAdapter<Client>(this, android.R.layout.simple_spinner_item, clientList);
		adapterClients.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinClients.setAdapter(adapterClients);
	        
		spinClients.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {			 
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				onClientChanged(position, id);
				setFocusToEditBarcode();
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				onClientChanged(-1, -1);
				setFocusToEditBarcode();
			}
		});
		// An empty adapter never fires onItemSelected, so the table is cleared and a null client
		// set up directly.
		if(clientList.size() < 1) {
			onClientChanged(-1, -1);
			setFocusToEditBarcode();
		}
		
	}
	
	/**
	 * The position and id are ignored; the spinners are read again instead.
	 */
	private void onTradeTypeChanged(int position, long id) {
		CreateClientsSpinner();
	}
	
	/**
	 * Reloads the table for whatever both spinners show now; LoadGoodsQty handles a null client.
	 */
	private void onClientChanged(int position, long id) {
		String tradeType = getSelectedTradeType();		
		Client client = getSelectedClient();		
		LoadGoodsQty(tradeType, client);
	}
	
	/**
	 * Linear search of the adapter by client code, ignoring case; returns -1 when nothing matches.
	 */
	private int getPositionOfClientsSpinner(String clientCode) {
		Spinner spinner = (Spinner)findViewById(R.id.spinClients);
		ArrayAdapter<Client> listClients = (ArrayAdapter<Client>) spinner.getAdapter();
		for (int i = 0; i < listClients.getCount(); i++) {
			Client client = listClients.getItem(i);
			if(clientCode.equalsIgnoreCase(client.getCode())) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * A row matches only when both the code and the per-box count are equal, so a 12-pack and a
	 * 24-pack of one barcode are separate rows, and unit scans, which use 0.0, never merge with
	 * box scans.
	 */
	private int findLoadedGoodsQty(String barcode, double goodsItemQtyPerBox) {
		int i;
		for (i=0;i<aLoadedGoodsQtyList_.size();i++) {
			double goodsItemQty = aLoadedGoodsQtyList_.get(i).getGoodsItemQtyPerBox();
			if (aLoadedGoodsQtyList_.get(i).matchCode(barcode) && goodsItemQty == goodsItemQtyPerBox) {
				return i;
			}
        }
		return -1;
	}

	/**
	 * Looks the text up first as a barcode and then as a goods number. With the box toggle on and
	 * a known goods, 0 box sizes count a unit, 1 uses that size, and more open a picker. Unknown
	 * goods and the toggle off always count a unit (0.0).
	 */
	private void onReadBarcode(){
		if (mReadBarcode.isEmpty()) return;
		Boolean isBox = ((ToggleButton)findViewById(R.id.btnIsBox)).isChecked();
		
		mReadGoods = db_.getGoodsHelper().getGoods(mReadBarcode);
		if (mReadGoods == null)
			mReadGoods = db_.getGoodsHelper().getGoodsByGoodsNo(mReadBarcode);
	    if(mReadGoods != null && isBox == true) {	    	
	    	int r = mReadGoods.getBoxQtyCount();
	    	if (r == 0) {
	    		double boxQty = 0;
	    		onReadBarcodeProc(boxQty);
	    	}
	    	else if (r == 1) {
	    		double boxQty = mReadGoods.getFirstBoxQty();
	    		onReadBarcodeProc(boxQty);
	    	}
	    	else {
		    	// The picker is asynchronous: onReadBarcode returns at once, and onReadBarcodeProc
		    	// runs from the click handler using the list item parsed as a double.
		    	final CharSequence[] itemList = mReadGoods.getBoxQtyStringList();
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("BOX Qty");
		        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	String sQty = (String) itemList[which];
		            	double boxQty = Double.parseDouble(sQty);
		            	onReadBarcodeProc(boxQty);
		            	dialog.dismiss();
		            }
		        };
		        builder.setSingleChoiceItems(itemList, -1, listener);
		        AlertDialog alert = builder.create();
		        alert.show();
	    	}
	    }
	    else {
    		double boxQty = 0;
    		onReadBarcodeProc(boxQty);
	    }
	}

	/**
	 * Increments the row that matches the code and box size, or creates a new row when there is
	 * none.
	 */
	private void onReadBarcodeProc(double goodsItemQtyPerBox){
	    if (mReadBarcode.isEmpty()) 
	    	return;
		String barcode = mReadBarcode;
	    
	    int i = findLoadedGoodsQty(barcode, goodsItemQtyPerBox);
		if (i < 0) {// New BOXQTY is found
			GoodsQty goodsQty = new GoodsQty();
			try {
				// aLoadedClient_ comes from LoadGoodsQty, which uses getNullClient when no client
				// is selected, so a new row always gets a client type and code.
				goodsQty.setClientType(aLoadedClient_.getType());
				goodsQty.setClientCode(aLoadedClient_.getCode());
		        if (mReadGoods != null) {
					goodsQty.setGoodsBarcode(mReadGoods.getBarcode());
					goodsQty.setGoodsItemQtyPerBox(goodsItemQtyPerBox);
					goodsQty.setGoodsManageNo(mReadGoods.getManageNo());
					goodsQty.setGoodsName(mReadGoods.getName());
					goodsQty.setGoodsRetailPrice1(mReadGoods.getRetailPrice1());
					goodsQty.setGoodsLastStockCount(mReadGoods.getLastStockCount());
		        } else {
					goodsQty.setGoodsBarcode(barcode);
					goodsQty.setGoodsItemQtyPerBox(goodsItemQtyPerBox);
					goodsQty.setGoodsManageNo(barcode);
					goodsQty.setGoodsName(GoodsQtyHelper.C_UNREG_GOODSNAME);
					goodsQty.setGoodsRetailPrice1(0.0);
					goodsQty.setGoodsLastStockCount(0.0);
		        }
	
		        // A box row starts at one box holding the per-box count, so a per-box count of 24
		        // gives 1 box and 24 items; a unit row starts at 0 boxes and 1 item.
		        if (goodsItemQtyPerBox != 0.0) {
					goodsQty.setBoxQty(1.0);
					goodsQty.setItemQty(goodsItemQtyPerBox * 1.0);
			    } else {
				    goodsQty.setBoxQty(0.0);
					goodsQty.setItemQty(1.0);
			    }

				// Scan time is 14 digits, year through second; setLenient only affects parsing,
				// and here the format is only used to produce text.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				sdf.setLenient(false);
				Date now = new Date();
				String dateTime = sdf.format(now);
		        goodsQty.setScanTime(dateTime);
		        
				long id = db_.getGoodsQtyHelper().createGoodsQty(goodsQty);
				// A negative id means the insert failed; the row is then kept out of both lists
				// and the read state is cleared.
				if (id < 0) {
					CommUtils.showToast(this, "DB Error: " + "insert  " + " : [" + mReadBarcode + "]");
					CommUtils.bell(this);
					CommUtils.vibrate(this);
					mReadBarcode = "";
					mReadGoods = null;
					return; 
				}

				// The model entry is appended before ToListView(-1) appends and selects the table
				// row, so the two lists keep the same length and order.
				aLoadedGoodsQtyList_.add(goodsQty);
				View v = ToListView(-1, goodsQty);
				aLoadedGoodsQtyViewList_.add(v);
				scrollToSelectedRow();

		        // The row was saved, but the user is warned by toast, bell and vibration that the
		        // code is unregistered.
		        if (mReadGoods == null) {
					CommUtils.showToast(this, getString(R.string.unreg_goods_barcode) + " : [" + mReadBarcode + "]");
					CommUtils.bell(this);
					CommUtils.vibrate(this);
		        }
			} catch(Exception ex) {
				CommUtils.showToast(this, getString(R.string.msg_fail_add_read_barcode) + " : [" + mReadBarcode + "] : " + getString(R.string.error) + " : " + ex.getMessage());
				CommUtils.bell(this);
				CommUtils.vibrate(this);
			}
		}
		else {
			// Existing row: a box row gains one box and its items are recomputed, so 2 boxes of 24
			// become 3 boxes and 72 items; a unit row gains one item.
			GoodsQty goodsQty = aLoadedGoodsQtyList_.get(i);
			double boxQty = goodsQty.getBoxQty();
			double itemQty = goodsQty.getItemQty();
			if (goodsQty.isBox()) {
				double unitQty = goodsQty.getGoodsItemQtyPerBox();
				goodsQty.setBoxQty(goodsQty.getBoxQty() + 1.0);
				goodsQty.setItemQty(goodsQty.getBoxQty() * unitQty);
			}
			else {
				goodsQty.setItemQty(goodsQty.getItemQty() + 1.0);
			}
			// The database is updated first, then row i is redrawn; if either throws, the previous
			// quantities are put back in memory.
			try {
				db_.getGoodsQtyHelper().updateGoodsQty(goodsQty);
				ToListView(i, goodsQty);
				scrollToSelectedRow();
			} catch(Exception ex) {
				goodsQty.setBoxQty(boxQty);
				goodsQty.setItemQty(itemQty);
			}
		}
		setFocusToEditBarcode();
	}

	private String getSelectedTradeType() {
		Spinner spinTradeType = (Spinner)findViewById(R.id.spinTradeType);
		// The position is -1 when nothing is selected; the index-to-code mapping decides what that
		// returns.
		int nCurSpinTradeTypePos = spinTradeType.getSelectedItemPosition();
		return ClientsHelper.getTradeType_Index2Code(nCurSpinTradeTypePos);
	}
	
	private Client getSelectedClient() {
		Spinner spinClients = (Spinner)findViewById(R.id.spinClients);
		// Null when the clients spinner is empty.
		return (Client)spinClients.getSelectedItem();
	}
	
	private void setFocusToEditBarcode() {
		EditText editBarcode = (EditText)findViewById(R.id.edBarcode);
		editBarcode.requestFocus();
	}
	
	/**
	 * Linear search by database id; -1 when the list has not been loaded yet or has no such id.
	 */
	private int findGoodsQtyFromList(long goodsQtyId) {
		if (aLoadedGoodsQtyList_ == null) {
			return -1;
		}
		for (int i = 0; i < aLoadedGoodsQtyList_.size(); i++) {
			if (goodsQtyId == aLoadedGoodsQtyList_.get(i).getId()) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Rebuilds the table and both parallel lists for one trade type and client. Each
	 * ToListView(-1) call appends a row and selects it, so the final setGoodsQtyRowSelected(null)
	 * leaves no row highlighted after a reload.
	 */
	private void LoadGoodsQty(String tradeType, Client client){

		TableLayout tbl = (TableLayout)findViewById(R.id.tblGoodsQty);
		tbl.removeAllViews();
		vLastSelectedTableRow_ = null;

		String clientCode = "";
		if(client != null) {
			clientCode = client.getCode();
		}
		
		List<GoodsQty> goodsQtyList = db_.getGoodsQtyHelper().getGoodsQty(tradeType, clientCode);
		// Set before the rows are built, since each row is coloured from this list.
		aLoadedGoodsQtyList_ = goodsQtyList;
		
		List<View> goodsQtyViewList = new ArrayList<View>(goodsQtyList.size());
		for(int i=0; i < goodsQtyList.size(); i++) {
			View v = ToListView(-1, goodsQtyList.get(i));
			goodsQtyViewList.add(v);
		}
		
		sLoadedTradeType_ = tradeType;
		if(client != null) {
			aLoadedClient_ = client;
		} else {
			// Without a selected client, the helper's null client for the trade type is stored so
			// later scans still have a client type and code to save.
			aLoadedClient_ = db_.getClientsHelper().getNullClient(tradeType);
		}
		
		aLoadedGoodsQtyViewList_ = goodsQtyViewList;

		setGoodsQtyRowSelected(null);		
	}

	/**
	 * Colours one row. Unregistered goods use red text; other rows use black when selected and
	 * white otherwise. The third column is red for "P" and "Q"; otherwise the two quantity columns
	 * are red when selected and green otherwise. Selected rows get a yellow background.
	 */
	private void setGoodsQtyRowSelectedColor(View v, boolean bSelect){
		if (v == null) return;
		TableRow tr = (TableRow)v;

	    String tradeType = getSelectedTradeType();

		int  foreColB = Color.BLACK;
		int  foreColW = Color.WHITE;

		int foreCol = foreColB;
		// A row whose id is not in the loaded list takes the same colours as registered goods.
		Long id = (Long) tr.getTag();
		int i = findGoodsQtyFromList(id);
		if(i >= 0) {
			GoodsQty goodsQty = aLoadedGoodsQtyList_.get(i);
			if(goodsQty.getGoodsName().compareToIgnoreCase(GoodsQtyHelper.C_UNREG_GOODSNAME) == 0) {
				foreCol = Color.RED;
			} else {
				if (bSelect != true) {
					foreCol = foreColW;
				}
			}
		} else {
			if (bSelect != true) {
				foreCol = foreColW;
			}
		}

		((TextView)tr.getChildAt(0)).setTextColor(foreCol);
		((TextView)tr.getChildAt(1)).setTextColor(foreCol);
		if (tradeType.equals("P")) {
			((TextView)tr.getChildAt(2)).setTextColor(Color.RED);
		}
		else if (tradeType.equals("Q")) {
			((TextView)tr.getChildAt(2)).setTextColor(Color.RED);
		}
		else {
			((TextView)tr.getChildAt(2)).setTextColor((bSelect==true) ? Color.RED : Color.GREEN);
			((TextView)tr.getChildAt(3)).setTextColor((bSelect==true) ? Color.RED : Color.GREEN);
		}

		if (bSelect == true){
			v.setBackgroundColor(Color.YELLOW);
		}
		else {
			v.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Clears the highlight on the old row before highlighting the new one; passing null only
	 * clears it.
	 */
	private void setGoodsQtyRowSelected(View v){
		setGoodsQtyRowSelectedColor(this.vLastSelectedTableRow_, false);
		vLastSelectedTableRow_ = v;
		setGoodsQtyRowSelectedColor(v, true);
	}
	
	/**
	 * With index below 0, builds a new row, appends it to the table and selects it. With index 0
	 * or above, rewrites the texts of the existing view at that index of aLoadedGoodsQtyViewList_.
	 * Numbers use 4 decimals for "P", 1 for "Q" and none otherwise, so 3.0 shows as "3" and 2.75
	 * under "Q" shows as "2.8".
	 */
	private TableRow ToListView(int index, GoodsQty goodsQty) {
		
	    Context context = getApplicationContext();
		String tradeType = getSelectedTradeType();
		DecimalFormat df;
		if(tradeType.equals("P")) {
			df = new DecimalFormat("####.####");			
		} else if (tradeType.equals("Q")) {
			df = new DecimalFormat("####.#");
		} else {
			df = new DecimalFormat("####");
		}
		
		TableRow tr = null;
		
		if (index < 0) {
			TableLayout tbl = (TableLayout)findViewById(R.id.tblGoodsQty);
			tr = new TableRow(context);
			tr.setClickable(true);
			tr.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setGoodsQtyRowSelected(v);
					setFocusToEditBarcode();
				}
			});
	
			// The tag carries the database id, which later selection, delete and quantity changes
			// rely on.
			tr.setTag(goodsQty.getId());
			tr.setMinimumHeight(30);
			
			TextView b;
			
			b = new TextView(context);
			b.setTextSize(16);
			// Column widths come from weights with zero width: barcode 4 and name 3.6, then one
			// column of 2.4 or two of 1.2.
			b.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 4.0));
			b.setText(goodsQty.getGoodsBarcode());
			tr.addView(b);
			
			b = new TextView(context);
			b.setTextSize(16);
			b.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 3.6));
			// Box rows add the per-box count to the name, for example "Water * 24".
			if (goodsQty.isBox()) {
				b.setText(goodsQty.getGoodsName() + " * " + df.format(goodsQty.getGoodsItemQtyPerBox()));
			}
			else {
				b.setText(goodsQty.getGoodsName());
			}
			tr.addView(b);

			// "P" shows the retail price and "Q" the last stock count in one column, with "-" for
			// zero.
			if (tradeType.equals("P")) {
				double a = goodsQty.getGoodsRetailPrice1();
				b = new TextView(context);
				b.setTextSize(16);
				b.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 2.4));
				b.setGravity(Gravity.RIGHT);
				if (a != 0.0) 
					b.setText(df.format(a));
				else
					b.setText("-");
				tr.addView(b);
			}
			else if (tradeType.equals("Q")) {
				b = new TextView(context);
				double q = goodsQty.getGoodsLastStockCount();
				b.setTextSize(16);
				b.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 2.4));
				b.setGravity(Gravity.RIGHT);
				if (q != 0.0) 
					b.setText(df.format(q));
				else 
					b.setText("-");
				tr.addView(b);
			}
			else {
				{
					// Other trade types show boxes, blank when zero, and then items.
					double q = goodsQty.getBoxQty();
					b = new TextView(context);
					b.setTextSize(16);
					b.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 1.2));
					b.setGravity(Gravity.RIGHT);
					if (q != 0.0) 
						b.setText(df.format(q));
					else 
						b.setText("");
					tr.addView(b);
				}
				{
					double q = goodsQty.getItemQty();
					b = new TextView(context);
					b.setTextSize(16);
					b.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 1.2));
					b.setGravity(Gravity.RIGHT);					
					b.setText(df.format(q));
					tr.addView(b);
				}
			}
			
			tbl.addView(tr);
			// The new row is selected so the latest scan is highlighted.
			setGoodsQtyRowSelected(tr);
		}
		else {
			try {
				// An index past the end of the view list ends in the IndexOutOfBoundsException
				// handler, and null is returned.
				tr = (TableRow) aLoadedGoodsQtyViewList_.get(index);
				tr.setTag(goodsQty.getId());
				
				{
					TextView b;		
					{
						b = (TextView)tr.getChildAt(0);
						b.setText(goodsQty.getGoodsBarcode());
					}
					{
						b = (TextView)tr.getChildAt(1);
						if (goodsQty.isBox()) {						
							b.setText(goodsQty.getGoodsName() + " * " + df.format(goodsQty.getGoodsItemQtyPerBox()));
						}
						else {
							b.setText(goodsQty.getGoodsName());
						}
					}
					if(tradeType.equals("P")) {
						double a = goodsQty.getGoodsRetailPrice1();
						b = (TextView)tr.getChildAt(2);
						if (a != 0.0) 
							b.setText(df.format(a));
						else 
							b.setText("-");
					}
					else if (tradeType.equals("Q")) {
						double q = goodsQty.getGoodsLastStockCount();
						b = (TextView)tr.getChildAt(2);
						if (q != 0.0) 
							b.setText(df.format(q));
						else 
							b.setText("-");
					}
					else {
						double q = goodsQty.getBoxQty();
						b = (TextView)tr.getChildAt(2);
						if (q != 0.0) 
							b.setText(df.format(q));
						else 
							b.setText("");
	
						q = goodsQty.getItemQty();
						b = (TextView)tr.getChildAt(3);
						b.setText(df.format(q));
					}
				}
				setGoodsQtyRowSelected(tr);
			} catch(IndexOutOfBoundsException ex) {
				tr = null;
			} catch(Exception ex) {
				ex.printStackTrace();
				tr = null;
			}
		}
		return tr;
	}

	/**
	 * Asks first, then deletes the record whose id is in the selected row's tag and reloads the
	 * whole table, which also clears the selection.
	 */
	private void deleteOne() {

		if (vLastSelectedTableRow_ == null) return;
		new CommAlertDialog(this, ECommAlertType.ecatYESNO)
		.setMessage(getString(R.string.msg_delete_curr_row_q))
		.setPositiveButton(getString(R.string.yes))
		.setNegativeButton(getString(R.string.no))
		.setOnSelectedListener(new CommAlertDialogSelectedListener() {
			public void OnButtonSelected(ECommAlertSelected selected) {
				if(selected == ECommAlertSelected.ecasYES) {
					long id = (Long) vLastSelectedTableRow_.getTag();
					db_.getGoodsQtyHelper().deleteGoodsQty(id);
					String tradeType = getSelectedTradeType();
					Client client = getSelectedClient();
					LoadGoodsQty(tradeType, client);
				}
			}
		})
		.show();
	}

	/**
	 * Adds f boxes to a box row, recomputing items as boxes times per-box, or adds f items to a
	 * unit row. With bFix the result snaps to a multiple of |f|: 23 + 10 gives floor(3.3) × 10 =
	 * 30, and 23 − 10 gives ceil(1.3) × 10 = 20.
	 */
	private void IncreaseQty(double f, boolean bFix) {

		if (vLastSelectedTableRow_ == null) return;
		long goodsQtyId = (Long) vLastSelectedTableRow_.getTag();
		int i = findGoodsQtyFromList(goodsQtyId);
		if (i < 0) return;
		
		GoodsQty goodsQty = aLoadedGoodsQtyList_.get(i);

		double absDelta = Math.abs(f);
		double fBoxQty, fItemQty;
		double GoodsItemQtyPerBox = goodsQty.getGoodsItemQtyPerBox();
		
		if (goodsQty.isBox()) {
			fBoxQty = goodsQty.getBoxQty();	
			fBoxQty = fBoxQty + f;
			if (bFix) 	{
				if (f < 0)
					fBoxQty= Math.ceil(fBoxQty/absDelta)* absDelta;
				else
					fBoxQty= Math.floor(fBoxQty/absDelta)* absDelta;
			}
			fItemQty = GoodsItemQtyPerBox * fBoxQty;
		} else {
			fBoxQty = 0.0;
			fItemQty = goodsQty.getItemQty();
			fItemQty = fItemQty + f;
			if (bFix) 	{
				if (f < 0)
					fItemQty= Math.ceil(fItemQty/absDelta)* absDelta;
				else
					fItemQty= Math.floor(fItemQty/absDelta)* absDelta;
			}
		}

		double oldBoxQty = goodsQty.getBoxQty(), oldItemQty = goodsQty.getItemQty();
		goodsQty.setBoxQty(fBoxQty);
		goodsQty.setItemQty(fItemQty);

		// Zero or fewer items deletes the record and reloads the table; for example, 7 items − 10
		// with snapping gives ceil(−0.3) × 10, which is not above 0.
		if (goodsQty.getItemQty() <= 0.0) {
			db_.getGoodsQtyHelper().deleteGoodsQty(goodsQtyId);
			String tradeType = getSelectedTradeType();
			Client client = getSelectedClient();
			LoadGoodsQty(tradeType, client);
			return;
		}

		try {
			db_.getGoodsQtyHelper().updateGoodsQty(goodsQty);
			ToListView(i, goodsQty);
		}
		catch(Exception ex) {
			// On a failed update, the in-memory quantities go back to their old values.
			goodsQty.setBoxQty(oldBoxQty);
			goodsQty.setItemQty(oldItemQty);
		}
	}

	/**
	 * The model index equals the child index in the table because rows are appended in the same
	 * order. The scroll is posted so it runs after layout, when getTop holds the row's real
	 * position.
	 */
	private void scrollToSelectedRow() {
		if (vLastSelectedTableRow_ == null) return;
		int i = findGoodsQtyFromList((Long) vLastSelectedTableRow_.getTag());
		if (i >= 0) {
			final ScrollView sv = (ScrollView)findViewById(R.id.scrollView1);
			final TableLayout tbl = (TableLayout)findViewById(R.id.tblGoodsQty);
			final View child = tbl.getChildAt(i);
			new Handler().post(new Runnable() {
				    @Override
				    public void run() {
				    	sv.smoothScrollTo(0, child.getTop());
				    }
			});
		}
	}
	
	private void showGoodsCount(){
		TextView textView = (TextView)findViewById(R.id.textGoodsCount);
		// Shows the number of goods currently stored; called at start-up and after the goods
		// master is replaced.
		String sGoodsCount = "    " + getString(R.string.goods_count) + ":" + db_.getGoodsHelper().getGoodsCount();
		textView.setText(sGoodsCount);
	}
	
	
	/**
	 * Downloads the goods master as XML and replaces the stored goods. Results: -2 for no HTTP
	 * response or a status other than 2xx, -1 when there is no body or reading it failed, and
	 * otherwise the number of goods inserted.
	 */
	private class GetGoodsListTask extends AsyncTask<String, String, Integer> {
	    private Context mContext;
	    private ProgressDialog mDlg;
	    public GetGoodsListTask(Context context) {
	        mContext = context;
	    }
	    @Override
	    protected void onPreExecute() {
	        // The dialog stays indeterminate until the "max" progress gives a total, and it cannot
	        // be cancelled, which blocks input while the task runs.
	        mDlg = new ProgressDialog(mContext);
	        mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDlg.setMessage(getString(R.string.msg_ready_to_receive_goods_master) + "...");
	        mDlg.setIndeterminate(true);
	        mDlg.setCancelable(false);
	        mDlg.show();
	        super.onPreExecute();
	    }
	    @Override
	     protected Integer doInBackground(String... urls) {
	    	
			int nTransferredRecCnt = 0;
			Integer resData = -1;
	        HttpClient httpClient = new DefaultHttpClient();
            // 30-second connection timeout; the clients download uses 10 seconds.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
            HttpResponse httpResponse = null;
            HttpGet httpGet = new HttpGet(urls[0]);
            try {
    			httpResponse = httpClient.execute(httpGet);
    		} catch (ClientProtocolException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
            
            // httpResponse stays null only when execute threw; a status other than 2xx is a
            // receive failure too.
            if(httpResponse == null || httpResponse.getStatusLine().getStatusCode() / 100 != 2) {
            	return -2;
            }
            
            try {
        		//get xml string from server
				HttpEntity entity = httpResponse.getEntity();
				if(entity == null) {
					return resData;
				}
				InputStream ins = entity.getContent();
			    try {
	    			Goods goods;
			        BufferedReader br = new BufferedReader(new InputStreamReader(ins));
			        InputSource source = new InputSource(br);
			        
			        XMLParserGoods parser = new XMLParserGoods();
			         // Initialize SAX and get an XML reader object from the SAX class
			        SAXParserFactory spf = SAXParserFactory.newInstance();
			        spf.setNamespaceAware(true);
			        SAXParser sp = spf.newSAXParser();
			        XMLReader xr = sp.getXMLReader();
			        // Turns off loading of external general and parameter entities; a parser
			        // without these features throws SAXException, which is ignored so parsing
			        // still runs.
			        try {
			        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			        } catch (SAXException e) {
			        	// the parser does not support switching these features
			        }
			        // Sets the ContentHandler to the instance of XMLParserClass
			        xr.setContentHandler(parser);
			        // Start the parsing by calling parse() on the XMLReader class and passing the
			        // InputSource to it, This in turn calls startElement() of the XMLParserClass
			        xr.parse(source);
			        
					// Progress values follow a small protocol: "max" with the total, or "progress"
					// with the count so far and a message line.
					publishProgress("max", Integer.toString(parser.list.size()));
					
					// Existing goods are deleted only after the whole document has parsed, so a
					// parse exception keeps the old goods.
					db_.getGoodsHelper().deleteAllGoods();

					Iterator<Goods> iter = parser.list.iterator();
					String endMessage = "";
			        int recCnt = 0;
			        int successCnt = 0;
			        while (iter.hasNext()) {
			    		recCnt++;
			            goods = iter.next();
			            if (goods != null) {
		            		long id = db_.getGoodsHelper().createGoods(goods);
		            		// Only positive ids count as inserted; endMessage keeps the barcode
		            		// and name of the last failed insert, or "Null" for a null entry.
		            		if(id > 0) {
		            			nTransferredRecCnt++;
		            			successCnt++;
		            		} else {
		            			endMessage = goods.getBarcode() + ":" + goods.getName();
		            		}
			            }
			            else {
			            	endMessage = "Null";
			            	Log.e("loadAllGoods", "Goods value null");
			            }
			            publishProgress("progress", Integer.toString(recCnt), getString(R.string.receive_goods) + " " + getString(R.string.success) + ": " + Integer.toString(successCnt) + ", " + getString(R.string.fail) + ": " + Integer.toString(recCnt-successCnt) + " " + endMessage);
			        }
			        // Stays -1 when parsing or inserting threw.
			        resData = nTransferredRecCnt;						
			    } catch (Exception e) {
			        Log.e("GetGoodsListTask", "Exception parse xml for GOODS: " + e);
			    }
			    ins.close();
	
				// Sent even when parsing failed, so the screen is refreshed either way; the
				// handler runs that work on the main thread.
				myHandler.sendEmptyMessage(AFTER_GETGOODSLIST_TASK);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
            
	        return resData;
	    }
	    
	    @Override
	    protected void onProgressUpdate(String... values) {
	    	// setProgress takes the running record count, so the bar reaches max on the last
	    	// record.
	    	if(values[0].equals("progress")) {
		        mDlg.setProgress(Integer.parseInt(values[1]));
		        mDlg.setMessage(values[2]);
	    	} else if(values[0].equals("max")) {
		        mDlg.setIndeterminate(false);
		        mDlg.setMax(Integer.parseInt(values[1]));
	    	}
	    }
	 
	    @Override
	    protected void onPostExecute(Integer result) {
	    	//clear receiving message
	    	mDlg.dismiss();
	    	// -1 reports a registration failure, -2 a receive failure, and anything else success
	    	// with the count, which can be 0.
	    	if(result == -1) {
				CommUtils.showToast(mContext, getString(R.string.msg_fail_register_goods));
	    	} else if(result == -2) {
			    CommUtils.showToast(mContext, getString(R.string.msg_fail_receive_goods));
	    	} else {
				CommUtils.showToast(mContext, getString(R.string.msg_succ_register_goods) + " : " + result);
	    	}
	    }

	}

	/**
	 * Downloads the client master the same way as the goods task. Its handler message starts the
	 * goods download, so one receive shows two progress dialogs one after the other.
	 */
	private class GetClientsListTask extends AsyncTask<String, String, Integer> {
	    private Context mContext;
	    private ProgressDialog mDlg;
	    public GetClientsListTask(Context context) {
	        mContext = context;
	    }
	    @Override
	    protected void onPreExecute() {
	        mDlg = new ProgressDialog(mContext);
	        mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDlg.setMessage(getString(R.string.msg_ready_to_receive_clients_master) + "...");
	        mDlg.setIndeterminate(true);
	        mDlg.setCancelable(false);
	        mDlg.show();
	        super.onPreExecute();
	    }
	    @Override
	     protected Integer doInBackground(String... urls) {
	    	
			int nTransferredRecCnt = 0;
			Integer resData = -1;

	        HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
            HttpResponse httpResponse = null;
            HttpGet httpGet = new HttpGet(urls[0]);
            try {
    			httpResponse = httpClient.execute(httpGet);
    		} catch (ClientProtocolException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
            
            if(httpResponse == null || httpResponse.getStatusLine().getStatusCode() / 100 != 2) {
            	return -2;
            }
            
            try {	        
				//get xml string from server
				HttpEntity entity = httpResponse.getEntity();
				if(entity == null) {
					return resData;
				}
				InputStream ins = entity.getContent();
			    try {
			    	Client client;
			        BufferedReader br = new BufferedReader(new InputStreamReader(ins));
			        InputSource source = new InputSource(br);
			        
			        XMLParserClients parser = new XMLParserClients();
			         // Initialize SAX and get an XML reader object from the SAX class
			        SAXParserFactory spf = SAXParserFactory.newInstance();
			        spf.setNamespaceAware(true);
			        SAXParser sp = spf.newSAXParser();
			        XMLReader xr = sp.getXMLReader();
			        try {
			        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			        } catch (SAXException e) {
			        	// the parser does not support switching these features
			        }
			        // Sets the ContentHandler to the instance of XMLParserClass
			        xr.setContentHandler(parser);
			        // Start the parsing by calling parse() on the XMLReader class and passing the
			        // InputSource to it, This in turn calls startElement() of the XMLParserClass
			        xr.parse(source);
					
					publishProgress("max", Integer.toString(parser.list.size()));
					
					// Clients are cleared only after a successful parse, the same as goods.
					db_.getClientsHelper().deleteAllClients();

					Iterator<Client> iter = parser.list.iterator();
			        int recCnt = 0;
			        int successCnt = 0;
			        while (iter.hasNext()) {
			    		recCnt++;
			            client = iter.next();
			            if (client != null) {
		            		long id = db_.getClientsHelper().createClient(client);
		            		if(id > 0) {
		            			nTransferredRecCnt++;
		            			successCnt++;
		            		}
			            }
			            else {
			                Log.e("loadAllClients", "aClient value null");
			            }
			            publishProgress("progress", Integer.toString(recCnt), getString(R.string.receive_clients) + " " + getString(R.string.success) + ": " + Integer.toString(successCnt) + ", " + getString(R.string.fail) + ": " + Integer.toString(recCnt-successCnt));
			            
			        }
			        resData = nTransferredRecCnt;						
			    } catch (Exception e) {
			        Log.e("GetClientsListTask", "Exception parse xml for CLIENTS: " + e);
			    }
			    ins.close();
	
				// Posted even after a parse failure, so the goods download follows regardless.
				myHandler.sendEmptyMessage(AFTER_GETCLIENTSLIST_TASK);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
            
	        return resData;
	    }
	    @Override
	    protected void onProgressUpdate(String... values) {
	    	if(values[0].equals("progress")) {
		        mDlg.setProgress(Integer.parseInt(values[1]));
		        mDlg.setMessage(values[2]);
	    	} else if(values[0].equals("max")) {
		        mDlg.setMax(Integer.parseInt(values[1]));
		        mDlg.setIndeterminate(false);
	    	}
	    }
	 
	    @Override
	    protected void onPostExecute(Integer result) {
	    	//clear receiving message
	    	mDlg.dismiss();
	    	if(result == -1) {
				CommUtils.showToast(mContext, getString(R.string.msg_fail_register_clients));
	    	} else if(result == -2) {
			    CommUtils.showToast(mContext, getString(R.string.msg_fail_receive_clients));
	    	} else {
				CommUtils.showToast(mContext, getString(R.string.msg_succ_register_clients) + " : " + result);
	    	}
	    }

	}

	/**
	 * Posts the loaded rows to the server as UTF-8 text/xml. The body is a GOODSQTYLIST root with
	 * a count attribute, a CLIENT block with TY, CD and NM, and one GQ element per row with BC,
	 * NO, NM, BOXQTY, QTY and ST. Returns 0 when the server answers with a 2xx status and -1
	 * otherwise.
	 */
	private class SendGoodsQtyListTask extends AsyncTask<String, String, Integer> {
	    private Context mContext;
	    private ProgressDialog mDlg;
	    public SendGoodsQtyListTask(Context context) {
	        mContext = context;
	    }
	    @Override
	    protected void onPreExecute() {
	        mDlg = new ProgressDialog(mContext);
	        mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDlg.setMessage(getString(R.string.msg_ready_to_send_current_barcodes) + "...");
	        mDlg.setIndeterminate(true);
	        mDlg.setCancelable(false);
	        mDlg.show();
	        super.onPreExecute();
	    }
	    @Override
	     protected Integer doInBackground(String... urls) {
	    	Integer resData = -1;
	    	
	        //create HttpPost
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
            HttpPost httpPost = new HttpPost(urls[0]);
            
            try {
    			// This runs on the background thread and reads the lists that LoadGoodsQty set on
    			// the main thread.
    			publishProgress("max", Integer.toString(aLoadedGoodsQtyList_.size()));
            	
    			String strToSend = "<GOODSQTYLIST count='" + aLoadedGoodsQtyList_.size() + "'>";
            	strToSend += "<CLIENT>";
            	strToSend += "<TY>" + sLoadedTradeType_ + "</TY>";
            	strToSend += "<CD>" + aLoadedClient_.getCode() + "</CD>";
            	// Names, barcodes, numbers and times go through escapeXMLChars; quantities use
            	// Java double text, so 24 items is sent as 24.0.
            	strToSend += "<NM>" + CommString.escapeXMLChars(aLoadedClient_.getName().trim()) + "</NM>";
            	strToSend += "</CLIENT>";
            	for(int i=0; i<aLoadedGoodsQtyList_.size(); i++) {        			
            		strToSend += "<GQ>";
            		strToSend += "<BC>" + CommString.escapeXMLChars(aLoadedGoodsQtyList_.get(i).getGoodsBarcode().trim()) + "</BC>";
            		strToSend += "<NO>" + CommString.escapeXMLChars(aLoadedGoodsQtyList_.get(i).getGoodsManageNo().trim()) + "</NO>";
            		strToSend += "<NM>" + CommString.escapeXMLChars(aLoadedGoodsQtyList_.get(i).getGoodsName().trim()) + "</NM>";
            		strToSend += "<BOXQTY>" + aLoadedGoodsQtyList_.get(i).getBoxQty() + "</BOXQTY>";
            		strToSend += "<QTY>" + aLoadedGoodsQtyList_.get(i).getItemQty() + "</QTY>";
            		strToSend += "<ST>" + CommString.escapeXMLChars(aLoadedGoodsQtyList_.get(i).getScanTime().trim()) + "</ST>";
            		strToSend += "</GQ>";
            		
		            // The progress index is zero-based, so the last update shows count − 1.
		            publishProgress("progress", Integer.toString(i), getString(R.string.send_current_barcodes) + " : " + Integer.toString(i));
        		}
    			strToSend += "</GOODSQTYLIST>";
    			
    			StringEntity stringEntity = new StringEntity(strToSend, "UTF-8");
    			stringEntity.setContentType("text/xml");
    			httpPost.setEntity(stringEntity);
    			
    			HttpResponse httpResponse = httpClient.execute(httpPost);
    			
    			// Only a 2xx status counts as sent; the response body is not read here.
    			if(httpResponse.getStatusLine().getStatusCode() / 100 == 2) {
    				resData = 0;
    			}
    		} catch (ClientProtocolException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
            
	        return resData;
	    }
	    
	    @Override
	    protected void onProgressUpdate(String... values) {
	    	if(values[0].equals("progress")) {
		        mDlg.setProgress(Integer.parseInt(values[1]));
		        mDlg.setMessage(values[2]);
	    	} else if(values[0].equals("max")) {
		        mDlg.setMax(Integer.parseInt(values[1]));
		        mDlg.setIndeterminate(false);
	    	}
	    }
	 
	    @Override
	    protected void onPostExecute(Integer result) {
	    	//clear receiving message
	    	mDlg.dismiss();
	    	if(result == 0) {
				CommUtils.showToast(mContext, getString(R.string.msg_succ_send_barcodes));
	    	} else {
			    CommUtils.showToast(mContext, getString(R.string.msg_fail_send_barcodes));
	    	}
	    	
	    }
	}
	
	/**
	 * With prefTrimRepeatBarcode on, a leading '@' is dropped, and an even-length code whose two
	 * halves are equal is cut to one half, so "12341234" becomes "1234". Odd lengths, unequal
	 * halves, empty input and the setting off return the input unchanged.
	 */
	private String TrimRepeatBarcoce(String barcode){
		String sTrimmedBarcode;
		sTrimmedBarcode = barcode;
	    
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
	    boolean bUseTrim = pref.getBoolean("prefTrimRepeatBarcode", false);
	    if(bUseTrim == false) {
	    	return barcode;
	    }

		int len = barcode.length();
		if (len <= 0) return barcode;

		String sHead = barcode.substring(0,1);
		if (sHead.equals("@")) {
			sTrimmedBarcode = barcode.substring(1,len);
			return sTrimmedBarcode;
		}

		if (isOdd(len)) return barcode;
		
		int halfLen = len/2;
		String sFirstHalf = barcode.substring(0, halfLen);
		String sLastHalf = barcode.substring(halfLen, len);
		if (sFirstHalf.equals(sLastHalf)){
			sTrimmedBarcode = sFirstHalf;
			return sTrimmedBarcode;
		}
		
		return barcode;
	}

	/**
	 * Tests the low bit, which also gives the right answer for negative numbers.
	 */
	private boolean isOdd(int n) {
	    return (n & 1) != 0;
	}

}
