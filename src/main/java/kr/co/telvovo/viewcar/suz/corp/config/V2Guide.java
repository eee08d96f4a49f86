/*
 * Shows a searchable, paged list of usage guide entries fetched through OnceMQTTComms.
 * updateListData and updateMoreData run the network calls on a new background thread and append
 * each page to mUsageGuideArray under mListLock. They then post to handler, which hands a clone of
 * that list to the UsageGuideListRow adapter on the main thread. Tapping the footer row advances
 * the page offset and fetches the next page. Pressing Enter in the search box clears the list and
 * reloads from offset zero.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MHomepageFAQItem;
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class V2Guide extends FragmentActivity implements View.OnKeyListener {

	private final String TAG = V2Guide.class.getSimpleName();
	/**
	 * Page size: every request asks for at most this many rows.
	 */
	private final int AVERAGE_ROW = 5;
	/**
	 * Row offset passed to the next "more" request, kept equal to mCurrentPage * AVERAGE_ROW once
	 * a page is advanced.
	 */
	private int mCurrent = 0;
	private int mCurrentPage = 0;
	/**
	 * Total row count from the server; -1 until it is fetched, so the footer "more" check
	 * (mTotalSize > size) fails until then.
	 */
	private int mTotalSize = -1;
	// item id of the "more" footer row
	private final int MORE_CODE = -1;

	private ListView mListView = null;
	private ArrayList<MHomepageFAQItem> mUsageGuideArray = null;
	/**
	 * Guards mUsageGuideArray, which background threads append to while the main thread clones or
	 * clears it.
	 */
	private final Object mListLock = new Object();
	private OnceMQTTComms mWebHandler;
	private UsageGuideListRow mUsageGuideListRow;
	private CustomProgressDialog mProgressDialog;
	private String searchString;
	private EditText editSearchKeyword;
	private int offset;

	@Override
	protected void onResume() {
		super.onResume();
		String name = this.getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication)getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_suz_guide);

		mProgressDialog = new CustomProgressDialog(this);

		mListView = (ListView) findViewById(R.id.notice_list);
		View footerView = getLayoutInflater().inflate(R.layout.suz_notice_list_footer, null);
		mListView.addFooterView(footerView, MORE_CODE, true);
		// mUsageGuideArray is still null here, so the adapter reports mCurrent (0) rows until
		// handler supplies items; setCount(0, 0) returns false and leaves m_mCount at 0.
		mUsageGuideListRow = new UsageGuideListRow(getApplicationContext(), mUsageGuideArray);
		mUsageGuideListRow.setCount(mCurrentPage, mCurrent);
		mListView.setAdapter(mUsageGuideListRow);
		mListView.setOnItemClickListener(onItemClickListener);

		mUsageGuideArray = new ArrayList<MHomepageFAQItem>();
		mWebHandler = new OnceMQTTComms(getApplicationContext());


		editSearchKeyword = (EditText)findViewById(R.id.edit_search_keyword);
		editSearchKeyword.setOnKeyListener(this);
		// Without a usable network nothing is fetched and the list stays empty apart from the
		// footer.
		if(mWebHandler.isUsableNetwork(getApplicationContext()))
		{
			updateListData();
		}
		else
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast t = Toast.makeText(getApplicationContext(), R.string.cant_use_data_network, Toast.LENGTH_LONG);
					t.show();
				}
			});
		}
	}


	/**
	 * Loads the first page: fetches the total count, then rows from offset 0. Only a successful
	 * fetch or an MQTT failure posts to handler; an IOException only closes the dialog.
	 */
	private void updateListData() {

		showDialogPrgoress();

		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {


					mTotalSize = mWebHandler.getCountOfAppUsageGuide();
					List<MHomepageFAQItem> data = mWebHandler.getAppUsageGuide(searchString,0,AVERAGE_ROW);

					if (data != null) {
						mUsageGuideArray = mergeArrayList(mUsageGuideArray, data);
					} else {
						// Second attempt when the first returns null, this time at offset
						// mCurrent.
						data = mWebHandler.getAppUsageGuide(searchString,mCurrent, AVERAGE_ROW);
						if (data != null) {
							mUsageGuideArray = mergeArrayList(mUsageGuideArray, data);
						}
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissDialogProgress();
						}
					});

					Log.d(TAG,"send message");
					// Sent from the worker thread; handler runs handleMessage on the main thread,
					// where the adapter may be touched.
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissDialogProgress();
						}
					});
				} catch (MqttPersistenceException e) {
					e.printStackTrace();
					notifyLoadFailed();
				} catch (MqttException e) {
					e.printStackTrace();
					notifyLoadFailed();
				}
			}
		});
		mThread.start();
	}

	/**
	 * Fetches the page at mCurrent, retrying once on null. If both attempts return null or an MQTT
	 * error occurs, mCurrentPage is stepped back, but mCurrent keeps its advanced value.
	 */
	private void updateMoreData() {

		showDialogPrgoress();

		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					List<MHomepageFAQItem> data = mWebHandler.getAppUsageGuide(searchString,mCurrent, AVERAGE_ROW);

					if (data != null)
						mUsageGuideArray = mergeArrayList(mUsageGuideArray, data);
					else {
						data = mWebHandler.getAppUsageGuide(searchString,mCurrent, AVERAGE_ROW);
						if (data != null) {
							mUsageGuideArray = mergeArrayList(mUsageGuideArray, data);
						} else {
							if (mCurrentPage != 0)
								mCurrentPage--;
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Messages 0 and 1 are handled the same way by handler; either
							// refreshes the adapter.
							handler.sendEmptyMessage(1);
							dismissDialogProgress();
						}
					});

				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissDialogProgress();
						}
					});
				} catch (MqttPersistenceException e) {
					e.printStackTrace();
					if (mCurrentPage != 0)
						mCurrentPage--;
					notifyLoadFailed();
				} catch (MqttException e) {
					e.printStackTrace();
					if (mCurrentPage != 0)
						mCurrentPage--;
					notifyLoadFailed();
				}
			}
		});
		mThread.start();
	}

	private void showDialogPrgoress() {
		mProgressDialog.setTitle(R.string.config_main_guide);
		mProgressDialog.setMessageText(getString(R.string.config_main_updating_items));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	private void dismissDialogProgress() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/**
	 * Used for MQTT errors: closes the dialog, shows the network toast and still refreshes the
	 * list with whatever rows are already held.
	 */
	private void notifyLoadFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialogProgress();
				Toast.makeText(getApplicationContext(), R.string.cant_use_data_network, Toast.LENGTH_LONG).show();
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Appends newData to oldData in place under mListLock and returns the same list; returns null
	 * if either argument is null, which would leave mUsageGuideArray null at the call sites.
	 */
	private ArrayList<MHomepageFAQItem> mergeArrayList(ArrayList<MHomepageFAQItem> oldData,List<MHomepageFAQItem> newData) {

		if (oldData == null || newData == null)
			return null;

		int i;
		synchronized (mListLock) {
			for (i = 0; i < newData.size(); i++) {
				oldData.add(newData.get(i));
			}
		}
		return oldData;
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (mListLock) {
				if (mUsageGuideArray != null) {
					// A clone is given so that later appends by worker threads do not change the
					// adapter's list between notifications.
					mUsageGuideListRow.setItems((ArrayList<MHomepageFAQItem>) mUsageGuideArray.clone());
					mUsageGuideListRow.notifyDataSetChanged();
				}
			}
			mListView.setOnItemClickListener(onItemClickListener);
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int index,long id) {
			// The footer row sits outside the wrapped adapter, so the list reports id -1 for it;
			// ordinary rows report 0 from getItemId and are ignored.
			if (id == MORE_CODE) {
				if (mUsageGuideArray == null) {
					updateMoreData();
				} else {
					// Example: total 12, 5 loaded, so page becomes 1 and mCurrent 5; the next tap
					// makes it 2 and 10; at 12 loaded, 12 > 12 is false and taps do nothing.
					if (mTotalSize > mUsageGuideArray.size()) {

						// With nothing loaded yet the page is not advanced, so the same offset is
						// requested again.
						if (mUsageGuideArray.size() != 0) {
							LogMgt.debug("mTotalSize", " " + mCurrentPage + "   " + offset + "  " + mCurrent);
							mCurrentPage += 1;
							offset =0;
							offset = mCurrentPage * AVERAGE_ROW;
							mCurrent = offset;
							LogMgt.debug("mTotalSize", " " + mCurrentPage + "   " + offset + "  " + mCurrent);
						}
						updateMoreData();
					}
				}
			}
		}
	};

	public class UsageGuideListRow extends BaseAdapter {
		int m_mCount;
		LayoutInflater mInflater;
		Context mContext;
		ArrayList<MHomepageFAQItem> mItems;

		public UsageGuideListRow(Context context,ArrayList<MHomepageFAQItem> data) {
			mContext = context;
			mItems = data;
		}

		/**
		 * Stores nPage * nNp in m_mCount, or returns false and leaves it unchanged when either
		 * factor is 0; getCount does not read m_mCount.
		 */
		public boolean setCount(int nPage, int nNp) {
			int x = 0;
			if (nPage == 0 || nNp == 0) {
				return false;
			} else {
				x = nPage * nNp;
				m_mCount = x;
			}
			return true;
		}

		public void setItems(ArrayList<MHomepageFAQItem> data)
		{
			// A null argument is ignored, so the previous items stay displayed.
			if(data!=null)
			{
				mItems = data;
			}
		}

		@Override
		public int getCount() {
			// Falls back to mCurrent only while no item list has been set.
			return (mItems != null) ? mItems.size() : mCurrent;
		}

		@Override
		public Object getItem(int position) {
			return (mItems != null) ? mItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0, which keeps real rows from matching MORE_CODE in onItemClick.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MHomepageFAQItem record = null;
			record = (mItems != null) ? mItems.get(position) : null;

			LayoutInflater mInflater =(LayoutInflater) mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Reuses a recycled row view when given one. The fold button and content visibility
			// are reset below, so a reused row always starts collapsed.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.v2_suz_notice_list_row, null);
			}

			if (record == null) {
				return convertView;
			} else {

				final TextView textTitle = (TextView) convertView.findViewById(R.id.notice_list_row_text);
				TextView textDate = (TextView) convertView.findViewById(R.id.notice_list_row_date);
				final TextView textContent = (TextView) convertView.findViewById(R.id.notice_list_row_context);

				textDate.setVisibility(View.GONE);
				textContent.setVisibility(View.GONE);

				String title = null;
				try {
					// Titles and contents arrive URL-encoded; an unsupported encoding falls back
					// to an empty string.
					title = URLDecoder.decode(record.getTitle(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					title = "";
					e.printStackTrace();
				}

				String contents = null;
				try {
					contents = URLDecoder.decode(record.getContents(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					contents = "";
					e.printStackTrace();
				}

				textTitle.setText(title);
				// Contents are rendered as HTML markup in the hidden body text.
				textContent.setText(Html.fromHtml(contents));
				textDate.setText(Tools.getMonthDay(record.regDate));



				View btOpen = convertView.findViewById(R.id.button_open);
				btOpen.setBackgroundResource(R.drawable.v2_button_fold_open);
				// Toggles the body between shown and hidden and swaps the button image to match.
				btOpen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(textContent.getVisibility() == View.GONE)
						{
							v.setBackgroundResource(R.drawable.v2_button_fold_close);
							textContent.setVisibility(View.VISIBLE);
						}
						else
						{
							v.setBackgroundResource(R.drawable.v2_button_fold_open);
							textContent.setVisibility(View.GONE);
						}
					}
				});
				return convertView;
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Acts on the key press only, not the release, so one Enter triggers one search.
		if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			String keyword = editSearchKeyword.getText().toString();
			// Line breaks typed into the field are removed before the keyword is sent.
			keyword = keyword.replace("\r","");
			keyword = keyword.replace("\n","");
			search(keyword);
		}
		// Returns false so the key event still reaches the view's normal handling.
		return false;
	}

	/**
	 * Resets paging and the total count, empties the shared list under the lock, then reloads the
	 * first page for the new keyword.
	 */
	private void search(String searchKeyword)
	{
		mCurrent = 0;
		mCurrentPage = 0;
		mTotalSize = -1;
		searchString = searchKeyword;
		synchronized (mListLock) {
			if(mUsageGuideArray==null) {
				mUsageGuideArray = new ArrayList<MHomepageFAQItem>();
			}
			else
			{
				mUsageGuideArray.clear();
			}
		}
		updateListData();
	}

}
