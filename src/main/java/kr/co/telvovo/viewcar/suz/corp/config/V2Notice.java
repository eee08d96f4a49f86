/*
 * Shows a paged list of app notices fetched through the OnceMQTTComms handler. onCreate checks the
 * network and, if it is usable, updateListData loads up to NOTICE_LIMIT notices on a worker
 * thread. It then builds the NoticeListRow adapter and a footer row on the UI thread. Clicking the
 * footer advances mCurrentPage and calls updateMoreData, which fetches the notices after those
 * already loaded and merges them into mNoticeArray. Both loaders show the progress dialog first
 * and dismiss it on the UI thread, whether the fetch succeeds or hits a caught error.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MAppNotice;
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class V2Notice extends FragmentActivity {

	private CustomProgressDialog mProgressDialog;
	private OnceMQTTComms mWebHandler = null;
	private NoticeListRow mNoticeListRow;
	
	/**
	 * Page step used by the footer click: page n sets mCurrent to n * 5.
	 */
	private final int AVERAGE_ROW = 5;
	private int mCurrent = 0;
	private int mCurrentPage = 0;
	/**
	 * Stays -1 until the count query succeeds; while it is -1 the footer click never loads more,
	 * because -1 is not greater than any list size.
	 */
	private int mTotalSize = -1;
	
	final static public int NOTICE_LIMIT = 1000;
	/**
	 * Footer clicks arrive with id -1, while this adapter's own rows all report id 0, so only the
	 * footer starts paging.
	 */
	final private int MORE_CODE = -1;
	
	private ListView mListView = null;
	private ArrayList<MAppNotice> mNoticeArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_suz_notice);
		
		mProgressDialog = new CustomProgressDialog(this);
		mListView = (ListView)findViewById(R.id.notice_list);
		mWebHandler = new OnceMQTTComms(getApplicationContext());
		
		// Without a usable network only a toast is shown and no adapter is set, so the list stays
		// empty.
		if (!(mWebHandler.isUsableNetwork(getApplicationContext()))) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.cant_use_data_network, Toast.LENGTH_LONG);
					toast.show();
				}
			});
		} else {
			updateListData();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports a screen view, named by the full class name, each time the activity resumes.
		String screenName = this.getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void updateListData() {
		showDialogPrgoress();

		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A failed count query is logged and the notices are still loaded
					try {
						mTotalSize = mWebHandler.getCountOfAppNotice();
					} catch(MqttException me) {
						me.printStackTrace();
					}
					Map<Integer, MAppNotice> data = mWebHandler.getAppNotices(0, NOTICE_LIMIT);
					if (data != null) {
						mNoticeArray = mergeArrayList(mNoticeArray, data);
					} else {						
						// Second attempt when the first fetch returns null, starting at mCurrent,
						// which is 0 on the first load.
						data = mWebHandler.getAppNotices(mCurrent, NOTICE_LIMIT);
						if (data != null) {
							mNoticeArray = mergeArrayList(mNoticeArray, data);
						}
					}
					
					// The shown list is rebuilt from data alone, ordered by ascending map key; a
					// null data yields an empty list, never null.
					mNoticeArray = mapToArrayList(data);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogMgt.debug("mTotalSize","      " + mTotalSize);
							LayoutInflater mInflater = getLayoutInflater();
							View footerView = mInflater.inflate(R.layout.suz_notice_list_footer, null);
							mNoticeListRow = new NoticeListRow(getApplicationContext(), mNoticeArray);
							// On the first load the page and mCurrent are both 0, so setCount
							// leaves mCount unchanged and returns false.
							mNoticeListRow.setCount(mCurrentPage, mCurrent);
							// mCurrent is 0 on the first load, so any list, even an empty one,
							// gets the footer.
							if(mNoticeArray != null && mNoticeArray.size() >= mCurrent) {
								mListView.addFooterView(footerView, MORE_CODE, true);
							}
							mListView.setAdapter(mNoticeListRow);
							mListView.setOnItemClickListener(onItemClickListener);
							dismissDialogProgress();
						}
					});
				} catch(final IOException io) {
					io.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissDialogProgress();
						}
					});
				} catch(MqttPersistenceException pe) {
					pe.printStackTrace();
					dismissDialogProgressOnUiThread();
				} catch(MqttException me) {
					me.printStackTrace();
					dismissDialogProgressOnUiThread();
				}
			}
		});

		mThread.start();
	}
	
	private void updateMoreData() {
		showDialogPrgoress();

		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Uses the number of notices already held as the offset, and retries once if
					// the result is null.
					Map<Integer, MAppNotice> data = mWebHandler.getAppNotices(mNoticeArray.size());
					if (data != null) {
						mNoticeArray = mergeArrayList(mNoticeArray, data);
					} else {						
						data = mWebHandler.getAppNotices(mNoticeArray.size());
						if (data != null) {
							mNoticeArray = mergeArrayList(mNoticeArray, data);
						} else {
							// Both attempts returned nothing, so the page advanced by the footer
							// click is rolled back.
							if (mCurrentPage != 0) {
								mCurrentPage--;
							}
						}
					}
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							if(mNoticeArray != null) {
								mNoticeListRow.setItems(mNoticeArray);					
								mNoticeListRow.notifyDataSetChanged();
							}
							
							mListView.setOnItemClickListener(onItemClickListener);
							dismissDialogProgress();
						}
					});
				} catch(final IOException io) {
					io.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {							
							dismissDialogProgress();
						}
					});
				} catch(MqttPersistenceException pe) {
					pe.printStackTrace();
					if (mCurrentPage != 0) {
						mCurrentPage--;
					}
					dismissDialogProgressOnUiThread();
				} catch(MqttException me) {
					me.printStackTrace();
					if (mCurrentPage != 0) {
						mCurrentPage--;
					}
					dismissDialogProgressOnUiThread();
				}
			}
		});

		mThread.start();
	}

	private void showDialogPrgoress() {
		mProgressDialog.setTitle(R.string.config_main_notice);
		mProgressDialog.setMessageText(getString(R.string.config_main_updating_items));
		mProgressDialog.setIndeterminate(true);
		// Cancelable, so the user can dismiss it while the worker thread keeps running.
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}
	
	/**
	 * Each row shows a decoded title, a date and a collapsible HTML body; mVisible holds each
	 * row's expanded flag by position and must be at least as long as mItems.
	 */
	public class NoticeListRow extends BaseAdapter {

		LayoutInflater mInflater;
		ArrayList<MAppNotice> mItems;
		Context mContext;
		int mCount;
		ArrayList<Boolean> mVisible = new ArrayList<Boolean>();

		public NoticeListRow(Context context, ArrayList<MAppNotice> items) {
			mContext = context;
			mItems = items;

			for (int i = 0; i < mItems.size(); i++) {
				mVisible.add(false);
			}
		}
		
		/**
		 * Sets mCount to page times rows, for example 2 and 5 give 10; a zero in either leaves it
		 * unchanged and returns false.
		 */
		public boolean setCount(int nPage, int nNp) {
			boolean bSuccess = false;
			if (nPage != 0 && nNp != 0) {
				mCount = nPage * nNp;
				bSuccess = true;
			}
			
			return bSuccess;
		}
		
		public void setItems(ArrayList<MAppNotice> data) {
			if (data != null) {
				mItems = data;
				// Pads the flags so new rows start collapsed while existing rows keep their state.
				while (mVisible.size() < mItems.size()) {
					mVisible.add(false);
				}
			}
		}

		@Override
		public int getCount() {
			int size;
			if (mItems != null) {
				size = mItems.size();
			} else {
				// With no items the count falls back to mCurrent, and getView then returns those
				// rows without filling them.
				size = mCurrent;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			MAppNotice item = null;
			if (mItems != null) {
				item = mItems.get(position);
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MAppNotice item = null;
			if (mItems != null) {
				item = mItems.get(position);
			}
			
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = convertView;
			if (row == null) {
				row = mInflater.inflate(R.layout.v2_suz_notice_list_row, null);
			}
			if (item != null) {
				TextView titleText = (TextView) row.findViewById(R.id.notice_list_row_text);
				TextView dateText = (TextView) row.findViewById(R.id.notice_list_row_date);
				TextView contentText = (TextView) row.findViewById(R.id.notice_list_row_context);

				// Visibility is set on every bind because a recycled convertView may carry another
				// position's state.
				if(!mVisible.get(position)) {
					contentText.setVisibility(View.GONE);
				} else {
					contentText.setVisibility(View.VISIBLE);
				}
				
				// A title or body that fails to decode is shown as an empty string.
				String Str_title = "";
				try {
					Str_title = URLDecoder.decode(item.getTitle(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				String Str_contents = "";
				try {
					Str_contents = URLDecoder.decode(item.getContents(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				titleText.setText(Str_title);
				contentText.setText(Html.fromHtml(Str_contents));
				dateText.setText(Tools.getMonthDay(item.regdate));
				
				View button = row.findViewById(R.id.button_open);
				// The button image mirrors the flag: the close image when expanded, the open image
				// when collapsed.
				button.setBackgroundResource(mVisible.get(position) ? R.drawable.v2_button_fold_close : R.drawable.v2_button_fold_open);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!mVisible.get(position)) {
							mVisible.set(position, true);
							v.setBackgroundResource(R.drawable.v2_button_fold_close);
						} else {
							mVisible.set(position, false);
							v.setBackgroundResource(R.drawable.v2_button_fold_open);
						}

						// Redrawing the list lets the next getView apply the toggled flag to the
						// body's visibility.
						notifyDataSetChanged();
					}
				});
			}
			return row;
		}
	}
	
	// The footer row (id MORE_CODE) loads the next page of notices
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (id == MORE_CODE) {
				// Pages only while the server count exceeds what is loaded; for example, 12 total
				// with 10 loaded fetches more.
				if(mTotalSize > mNoticeArray.size()) {
					if(mNoticeArray.size() != 0) {
						LogMgt.debug("mTotalSize"," " + mCurrentPage + "   " + offset + "  " + mCurrent);
						// From page 0 this gives page 1, offset 1 * 5 = 5 and mCurrent 5; an empty
						// list skips this step but still fetches.
						mCurrentPage += 1;
						offset = 0;
						offset = mCurrentPage * AVERAGE_ROW;
						mCurrent = offset;
						LogMgt.debug("mTotalSize"," " + mCurrentPage + "   " + offset + "  " + mCurrent);
					} 
					updateMoreData();
				}
			}
		}
	};
	
	private void dismissDialogProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * The worker threads' catch blocks call this so the dismiss runs on the UI thread.
	 */
	private void dismissDialogProgressOnUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialogProgress();
			}
		});
	}
	
	private ArrayList<MAppNotice> mapToArrayList(Map<Integer, MAppNotice> data) {
		// A TreeMap copy orders the entries by ascending key before their values are copied into
		// the list.
		Map<Integer, MAppNotice> treemap = (data != null) ? new TreeMap<Integer, MAppNotice>(data) : null;
		ArrayList<MAppNotice> arraylist = new ArrayList<MAppNotice>();
		
		
		if (data != null) {
			Set<Integer> keySet = treemap.keySet();

			Iterator<Integer> keyIterator = keySet.iterator();
			while (keyIterator.hasNext()) {
				int key = keyIterator.next();
				arraylist.add(treemap.get(key));
			}
		}
		return arraylist;
	}
	
	/**
	 * Returns a new list with masterArray's items followed by additionalData's values, read by
	 * keys 0 through size-1 in order; if either argument is null it returns null.
	 */
	private ArrayList<MAppNotice> mergeArrayList(ArrayList<MAppNotice> masterArray, Map<Integer, MAppNotice> additionalData) {
		ArrayList<MAppNotice> data = null;
		if(masterArray != null && additionalData != null) {
			masterArray = new ArrayList<MAppNotice>(masterArray);
			for(int i = 0; i < additionalData.size(); ++i) {
				masterArray.add(additionalData.get(i));
			}
			data = masterArray;
		}
		return data;
	}
	/**
	 * Offset computed by the footer click and copied into mCurrent.
	 */
	private int offset;
	
}
