/*
 * Shows a list of app notices fetched over an MQTT-based client and lets the user load more or
 * expand each notice. onCreate checks the network and starts updateListData, which fetches the
 * total count and a first batch on a worker thread and then builds the adapter, footer and click
 * listener on the UI thread. Tapping the footer moves the paging fields forward and calls
 * updateMoreData, which appends a further batch to mNoticeArray and refreshes the same adapter.
 * The inner NoticeListRow adapter keeps one expand flag per row.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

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

/**
 * 공지사항 목록 화면
 */
public class V2Notice extends FragmentActivity {

	/**
	 * 한번에 가져올 공지사항의 최대 개수
	 */
	public static final int NOTICE_LIMIT = 1000 ;	

	// Notice 관리
	private ArrayList<MAppNotice> mNoticeArray;
	// Adapter
	private NoticeListRow mNoticeListRow;

	/**
	 * Shown before every fetch and dismissed on the UI thread on success or on any caught
	 * exception.
	 */
	private CustomProgressDialog mProgressDialog;
	// OnceMQTT
	private OnceMQTTComms mWebHandler;
	
	/**
	 * 페이지당 행 수
	 */
	private final int AVERAGE_ROW = 5;	
	/**
	 * 공지사항의 Offset
	 */
	private int offset;	
	/**
	 * 현재 조회 위치
	 */
	private int mCurrent = 0;
	/**
	 * 공지사항의 현재 페이지
	 */
	private int mCurrentPage = 0;
	/**
	 * 모든 공지사항 수 
	 */
	private int mTotalSize = -1;
	
	/**
	 * Matches the id the list's wrapping adapter reports for a footer (-1); rows report 0 from
	 * getItemId, so only the footer can match.
	 */
	private final int MORE_CODE = -1;
	/**
	 * 공지사항 리스트
	 */
	private ListView mListView = null ;
	
	/**
	 * Sends a screen-view hit named after this class each time the screen returns to the
	 * foreground, not only on first creation.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		/** Analytics **/
		String mLogActivityName = getClass().getName();
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker(); 
		mTracker.setScreenName(mLogActivityName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v2_suz_notice);
		
		mProgressDialog = new CustomProgressDialog(this);

		mListView = (ListView) findViewById(R.id.notice_list);
		
		// The same client instance serves every later fetch, including the "more" loads.
		mWebHandler = new OnceMQTTComms(getApplicationContext());

		/**
		 * 네트워크가 사용 가능한지 알려준다.
		 */
		if (mWebHandler.isUsableNetwork(getApplicationContext())) {
			updateListData();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.cant_use_data_network, Toast.LENGTH_LONG);
					toast.show();
				}
			});
		}
		
	}
	
	/**
	 * Loads the first batch in the background. The list actually shown is the key-sorted copy that
	 * mapToArrayList builds from the last fetched map, or an empty list when both fetches returned
	 * null.
	 */
	private void updateListData(){
		showDialogPrgoress();
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {					
					// 전체 개수를 못 가져와도 목록 조회는 계속한다
					try {
						// If this throws, mTotalSize stays -1, so the footer click test
						// "mTotalSize > size" never passes and no more pages load.
						mTotalSize = mWebHandler.getCountOfAppNotice();
					} catch (MqttException e) {
						e.printStackTrace();
					}
					Map<Integer, MAppNotice> data = mWebHandler.getAppNotices(0, NOTICE_LIMIT);

					if (data != null){
						mNoticeArray = mergeArrayList(mNoticeArray, data);
					}else{
						// Second attempt, made only when the first fetch returned null.
						data = mWebHandler.getAppNotices(mCurrent, NOTICE_LIMIT);
						if (data != null){
							mNoticeArray = mergeArrayList(mNoticeArray , data);
						}
					}
					mNoticeArray = mapToArrayList(data);    
					       
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							LogMgt.debug("mTotalSize", "      "+mTotalSize);
							View footerView = getLayoutInflater().inflate(R.layout.suz_notice_list_footer, null); 
							mNoticeListRow = new NoticeListRow(getApplicationContext(),mNoticeArray);
							// On the first load mCurrentPage is 0, so setCount returns false and
							// leaves the adapter's m_mCount at 0.
							mNoticeListRow.setCount(mCurrentPage , mCurrent);
							
							// mapToArrayList never returns null and mCurrent is 0 here, so on
							// first load the footer is always added.
							if ( mNoticeArray != null && mNoticeArray.size() >= mCurrent )
								mListView.addFooterView(footerView, MORE_CODE, true);

							mListView.setAdapter(mNoticeListRow);
							mListView.setOnItemClickListener(onItemClickListener);
							dismissDialogProgress();						
						}
					});
				} catch (MqttPersistenceException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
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
					
				} catch (MqttException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissDialogProgress();
						}
					});
				}
			}
		});
		mThread.start();
	}
	
	/**
	 * Appends the next batch, using the current list size as the start position. The copy lets the
	 * fetch and merge work on a separate list before it replaces mNoticeArray.
	 */
	private void updateMoreData(){
		showDialogPrgoress();
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {					
					final ArrayList<MAppNotice> list = new ArrayList<MAppNotice>(mNoticeArray);
					final Map<Integer, MAppNotice> data = mWebHandler.getAppNotices(list.size());
					if (data != null){
						mNoticeArray = mergeArrayList(list, data);
					}else{
						// Retries once. If both fetches return null, the page counter steps back
						// so the next footer tap computes the same page again.
						final Map<Integer, MAppNotice> data1 = mWebHandler.getAppNotices(list.size());
						if (data1 != null){
							mNoticeArray = mergeArrayList(list , data1);
						}else{
							if(mCurrentPage != 0){
								mCurrentPage--;
							}
						}
						
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// mNoticeArray is assigned on the worker thread before this runnable
							// is posted, so the adapter receives the merged list.
							if (mNoticeArray != null) {
								mNoticeListRow.setItems(mNoticeArray);
								mNoticeListRow.notifyDataSetChanged();
							}
							mListView.setOnItemClickListener(onItemClickListener);
							dismissDialogProgress();
						}
					});
				} catch (MqttPersistenceException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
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
					
				} catch (MqttException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissDialogProgress();
						}
					});
				}
			}
		});
		mThread.start();
	}
	
	/**
	 * Cancelable, so the user can close the dialog while the worker thread keeps running and still
	 * updates the list later.
	 */
	private void showDialogPrgoress() {
		mProgressDialog.setTitle(R.string.config_main_notice);
		mProgressDialog.setMessageText(getString(R.string.config_main_updating_items));		// 메시지 설정
		mProgressDialog.setIndeterminate(true);

		// Dialog를 취소할 수 있도록 한다
		mProgressDialog.setCancelable(true);
		// Dialog 보여주기
		mProgressDialog.show();
	}
	
	private void dismissDialogProgress() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	
    /**
     * A TreeMap orders entries by ascending Integer key. For example, keys {2, 0, 1} yield the
     * notices for 0, 1, 2. A null map gives an empty list.
     */
    private ArrayList<MAppNotice> mapToArrayList(Map<Integer, MAppNotice> _map){
        ArrayList<MAppNotice> _data = new ArrayList<MAppNotice>();
        if (_map != null) {
            Map<Integer, MAppNotice> treemap = new TreeMap<Integer, MAppNotice>(_map);
            Set<Integer> set = treemap.keySet(); // 키를 가져오는 메소드

            for (Iterator i = set.iterator(); i.hasNext();) {
                Integer key = (Integer) i.next();
                MAppNotice _it = treemap.get(key);
                _data.add(_it);
            }
        }
        return _data;
    }

    /**
     * ArrayList와 Map을 병합하는 메소드
     */
    private ArrayList<MAppNotice> mergeArrayList(ArrayList<MAppNotice> _list, Map<Integer, MAppNotice> _map) {
        ArrayList<MAppNotice> _data = null;
        int i ;
        if(_list!= null && _map !=null){
            for ( i = 0; i < _map.size(); i++) {
                MAppNotice _item = _map.get(i);
                _list.add(_item);            
            }
            _data = _list;
        }
        return _data;
    }
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Acts only on the footer, and only while the server-reported total exceeds the loaded
			// count.
			if ( id == MORE_CODE && mTotalSize > mNoticeArray.size() ){
			    
			    
			    if ( mNoticeArray.size() != 0){
                    LogMgt.debug("mTotalSize", " "+mCurrentPage+"   "+offset+"  "+mCurrent);
                    // Example: page 0 becomes page 1, so offset = 1 * 5 = 5 and mCurrent = 5. The
                    // fetch itself still starts at the list size, not at mCurrent.
                    mCurrentPage++;
                    offset = 0;
                    offset = mCurrentPage * AVERAGE_ROW ;
                    mCurrent = offset;
                    LogMgt.debug("mTotalSize", " "+mCurrentPage+"   "+offset+"  "+mCurrent);
                    
                }
			    updateMoreData();
			}
			
		}
	};
	

	/**
	 * List Row Adapter
	 */
	public class NoticeListRow extends BaseAdapter {
		LayoutInflater mInflater;

		Context mContext;
		ArrayList<MAppNotice> mItems;
		ArrayList<Boolean> mVisible = new ArrayList<Boolean>();
		
		int m_mCount ;

		public NoticeListRow(Context context, ArrayList<MAppNotice> arItems) {
			mContext = context;
			mItems = arItems;

			// Every row starts collapsed.
			for (int i = 0; i < mItems.size(); i++) {
				mVisible.add(false);
			}
		}
		
		
		
		/**
		 * Stores nPage * nNp only when both are non-zero. For example, (2, 5) stores 10, while (0,
		 * 5) returns false and keeps the old value.
		 */
		public boolean setCount(int nPage , int nNp){
		    
		    if ( nPage == 0 || nNp == 0 )
		        return false;
		    
		    m_mCount = nPage * nNp  ;
		    
		    
		    return true;
		}

		public void setItems(ArrayList<MAppNotice> arItems) {
			if (arItems != null)
				mItems = arItems;
			// Pads mVisible with collapsed flags for newly appended rows. Existing flags are kept,
			// so rows that are already expanded stay open.
			while (mItems != null && mVisible.size() < mItems.size())
				mVisible.add(false);
		}

		@Override
		public int getCount() {
		    
		    // When mItems is null, the count falls back to mCurrent.
		    if ( mItems != null )
		        return mItems.size() ;
		    else 
		        return mCurrent ;
		}

		@Override
		public Object getItem(int position) {
			MAppNotice item= null;
			if (mItems != null)
				item = mItems.get(position);
			return item;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			MAppNotice item = null;
			if (mItems != null )
				item = mItems.get(position);
			
			// Uses the adapter's stored context to get an inflater; a recycled convertView is
			// reused when present.
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.v2_suz_notice_list_row, null);
			}

			if (item != null) {
				TextView titleText = (TextView) convertView.findViewById(R.id.notice_list_row_text);
				TextView dateText = (TextView) convertView.findViewById(R.id.notice_list_row_date);
				final TextView contentText = (TextView) convertView.findViewById(R.id.notice_list_row_context);
				
				// Reapplies the stored flag every time, because a recycled view may carry another
				// row's visibility.
				if (!mVisible.get(position)) {
					contentText.setVisibility(View.GONE);
				} else {
					contentText.setVisibility(View.VISIBLE);
				}
				
				String title = "";
				try {
					// Titles and contents arrive URL-encoded and are decoded as UTF-8. On an
					// encoding error, the empty string is kept.
					title = URLDecoder.decode(item.getTitle(), "UTF-8");
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				String contents = "";
				try {
					contents = URLDecoder.decode(item.getContents(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				titleText.setText(title);
				
				// Contents are rendered as HTML markup rather than as plain text.
				contentText.setText(Html.fromHtml(contents));
				
				dateText.setText(Tools.getMonthDay(item.regdate));
				
				View openButton = convertView.findViewById(R.id.button_open);
				openButton.setBackgroundResource(mVisible.get(position) ? R.drawable.v2_button_fold_close : R.drawable.v2_button_fold_open);
				// A fresh listener is bound on each bind and captures this row's position. It
				// flips the flag and calls notifyDataSetChanged, so getView redraws the content
				// area open or closed.
				openButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!mVisible.get(position)) {
							mVisible.set(position, true);
							v.setBackgroundResource(R.drawable.v2_button_fold_close);
						} else {
							mVisible.set(position, false);
							v.setBackgroundResource(R.drawable.v2_button_fold_open);
						}
						notifyDataSetChanged();
					}
				});
			}
			
			return convertView;
		}
	}
}
