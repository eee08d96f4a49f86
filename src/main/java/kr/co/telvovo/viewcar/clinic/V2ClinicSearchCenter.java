/*
 * Lets the user look up repair shops by typing a search word and pressing Enter, then shows the
 * matches in a list whose rows open a shop detail page. The key listener reads the word on a
 * background thread, asks OnceMQTTComms for the shop list, and passes the result to publishShops.
 * publishShops stores it in listItem and signals handler, which calls setShopList to build a new
 * adapter. searchSeq ties each lookup to the key press that started it, so an older reply that
 * arrives late cannot overwrite a newer one. Rows are drawn by the inner ShopListAdapter, whose
 * button pushes a detail fragment for the tapped shop.
 */
package kr.co.telvovo.viewcar.clinic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.drivinginfo.V2DrivingInfoRecordDetail;
import kr.co.telvovo.viewcar.model.MDrivingRecord;
import kr.co.telvovo.viewcar.model.MRepairShop;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class V2ClinicSearchCenter extends FragmentNavigatorChild implements View.OnClickListener, View.OnKeyListener
{
	private String TAG = "V2ClinicSearchCenter";
	private MVehicleInfo mInfo;
	private List<MDrivingRecord> drivingRecordList;

	/**
	 * Latest accepted search result; publishShops writes it on a worker thread and setShopList
	 * reads it on the handler's thread.
	 */
	private ArrayList<MRepairShop> listItem;
	/**
	 * Raised by one on each Enter release; volatile so every worker thread sees the newest value
	 * when it compares its own seq against it.
	 */
	private volatile int searchSeq;
	private ListView listViewShop;
	private EditText edit;
	
	
	public static V2ClinicSearchCenter newInstance()
	{
		return new V2ClinicSearchCenter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) 
	{
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.v2_clinic_search_center, container, false);

		listViewShop = (ListView)view.findViewById(R.id.listViewShop);

		edit = (EditText)view.findViewById(R.id.editTextSearch);
		edit.setOnKeyListener(this);

		return view;
	}
	

	@Override
	public void onResume() 
	{
		super.onResume();

	}

	/**
	 * Created in a field initializer, so it runs on the Looper of the thread that constructs the
	 * fragment; its one job is to call setShopList there after publishShops sends message 0.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			setShopList(listItem);
        }
	};

	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.table_row:
		{
			// The row's tag under R.id.table_row holds its index into drivingRecordList, which
			// picks the record whose detail page is pushed.
			int dataID = (Integer)v.getTag(R.id.table_row);
			pushFragment(V2DrivingInfoRecordDetail.newInstance(drivingRecordList.get(dataID)), true);

			break;
		}
		}
	}

	@Override
	public void onUpdateView() 
	{
		super.onUpdateView();
		// Sets the page title and the sub-page layout each time the view is refreshed.
		this.setLayoutType(R.string.text_mycar_clinic_center_search, AppMainActivity.LAYOUT_SUB_PAGE);

		Log.d("onUpdateView", "onUpdateView called");

	}

	// 키보드콜백
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// 행동 발생을 감지한다.
		if(event.getAction() == KeyEvent.ACTION_UP)
		{
			// 쿼티키보드의 버튼별 행동 지정
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_ENTER:
				
				// The lookup runs on a new thread so the key callback does not wait on it. Each
				// Enter release starts one more thread; only the latest one updates the list.
				final int seq = ++searchSeq;
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						OnceMQTTComms oo = new OnceMQTTComms(getActivity().getApplicationContext());
						try
						{
							
							// The text is read on the worker thread; an empty word publishes
							// nothing, so the list keeps whatever it showed before.
							String word = edit.getText().toString();
							
							if (word != null && word.length() > 0)
							{
								// Example: pressing Enter twice gives seq 1 and then 2; if the
								// first reply arrives last, publishShops drops it because 1 no
								// longer equals searchSeq.
								publishShops(seq, oo.getShopList(word));
								
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
							// A failed lookup publishes null, which setShopList turns into a
							// hidden list.
							publishShops(seq, null);
						} catch (MqttPersistenceException e) {
							e.printStackTrace();
							publishShops(seq, null);
						} catch (MqttException e) {
							e.printStackTrace();
							publishShops(seq, null);
						}
						
					}
				}).start();
				
				break;
			}

		}

		// Returning false leaves the key event unconsumed, so the EditText still gets its normal
		// key handling.
		return false;
	}

	/**
	 * Synchronized so that, with several workers running, the seq check and the listItem write
	 * happen as one step; a stale seq leaves listItem and the screen untouched.
	 */
	private synchronized void publishShops(int seq, ArrayList<MRepairShop> result)
	{
		if (seq == searchSeq)
		{
			listItem = result;
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Builds a fresh adapter from listItem and shows the list when it holds at least one shop; a
	 * null or empty result makes the list INVISIBLE, which keeps its layout space.
	 */
	private void setShopList(ArrayList<MRepairShop> list)
	{
		Log.d(TAG, "setShopList listItem = " + listItem);
				
		if (listItem != null && listItem.size() > 0)
		{
			ShopListAdapter adapter = new ShopListAdapter(getActivity(), R.layout.v2_clinic_shop_item, listItem);
			listViewShop.setAdapter(adapter);
			listViewShop.setVisibility(View.VISIBLE);
		}
		else
		{
			listViewShop.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Binds each MRepairShop to one row of the given layout, and serves as the click listener for
	 * every row's info button.
	 */
	public class ShopListAdapter extends ArrayAdapter<MRepairShop> implements View.OnClickListener
	{
		private int resource;
		private ArrayList<MRepairShop> objects;

		public ShopListAdapter(Context context, int resource,
				ArrayList<MRepairShop> objects)
		{

			super(context, resource, resource, objects);

			this.resource = resource;
			this.objects = objects;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A row is inflated only when the ListView has none to recycle; recycled rows are
			// bound again below, so the texts, listener and tag are set on every call.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(resource, null);
			}

			TextView name = (TextView)convertView.findViewById(R.id.text_name);		
			TextView addr = (TextView)convertView.findViewById(R.id.text_address);

			Button button = (Button)convertView.findViewById(R.id.button_shop_info);

			button.setOnClickListener(this);
			// The tag carries the row position, so the shared onClick can tell which shop was
			// tapped.
			button.setTag(position);

			name.setText(getItem(position).getRepairshopname());		
			addr.setText(getItem(position).getAddress());

			Log.d(TAG, "getView = " + convertView);

			return convertView;
		}


		public void onClick(View v) 
		{
			
			// getItem with the tagged position returns the shop shown in that row, and that shop
			// becomes the detail page's argument.
			MRepairShop item = this.getItem((Integer)v.getTag());
			V2ClinicCenterInfo searchInfo = V2ClinicCenterInfo.newInstance(item);
			pushFragment(searchInfo, true);
		}

	}
}
