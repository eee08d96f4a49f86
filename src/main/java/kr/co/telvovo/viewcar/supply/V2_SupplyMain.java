/*
 * Fragment that shows the selected vehicle's supply items as a reorderable list, where each row
 * shows how much of a replacement cycle is used and left. Showing the screen reads the selected
 * vehicle and its device from VIDSharedPreference. It then fetches the item list and the total
 * distance over MQTT and rebuilds the list from the result. The display order is kept as a list of
 * item codes, saved as JSON in a SharedPreferences file named after the plate number, and is
 * changed by drag and drop while edit mode is on. While resumed it binds to
 * VehicleFrontEndService, and total-distance job results update the shared distance value.
 */
package kr.co.telvovo.viewcar.supply;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.service.VIFrontEndUtil;
import kr.co.telvovo.service.VehicleFrontEndService;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MExchangeableItem;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.ScreenNumMQTTNotification;
import kr.co.telvovo.viewcar.tools.TimeOutProgressDialog;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;
import kr.co.telvovo.viewcar.vmodel.ItemVO;
import kr.co.telvovo.viewcar.vmodel.VehicleClinicVO;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class V2_SupplyMain extends FragmentNavigatorChild implements
		View.OnClickListener, DndListView.DragListener, DndListView.DropListener,
		VIJobManager.IVehicleFrontEndResultCallBack {
	public static final String fTAG = "SUPPLY_MAIN";

	public static final int COMMAND_SUPPLY_ITEM_ADD = 1;
	public static final int COMMAND_SUPPLY_ITEM_REMOVE = 2;
	public static final int COMMAND_SUPPLY_ITEM_CHANGE = 3;
	public static final int COMMAND_SUPPLY_ITEM_MODIFY = 4;

	/**
	 * Read by the adapter's getView, so a rebuilt adapter shows the drag handle instead of the
	 * detail button while this is true.
	 */
	private boolean is_mode_edit = false;
	/**
	 * Static, so the last known distance outlives this fragment instance and is shared by every
	 * instance; the network fetch and OBD results both write it.
	 */
	private static int totalDistance;
	private View parentView;
	private String mDistanceFormat;
	private TimeOutProgressDialog progDialog;

	private final int MSG_UPDATE_EXCHANGEABLE_ITMES = 10001;
	private final int MSG_REFRESH_EXCHANGEABLE_ITMES = 10002;
	public final static int SUPPLY_AUTO_MISSION_OIL = 0;
	public final static int SUPPLY_GEAR_OIL = 1;
	public final static int SUPPLY_BATTERY = 2;
	public final static int SUPPLY_ANTIFREEING_LIQUID = 3;
	public final static int SUPPLY_BREAK_OIL = 4;
	public final static int SUPPLY_BREAK_PAD_FRONT = 5;
	public final static int SUPPLY_BREAK_PAD_REAR = 6;
	public final static int SUPPLY_ENGINE_OIL = 7;
	public final static int SUPPLY_FUEL_FILTER = 8;
	public final static int SUPPLY_OUTSIDE_BELTSET = 9;
	public final static int SUPPLY_IGNITION_PLUG = 10;
	public final static int SUPPLY_GLOW_PLUG = 11;
	public final static int SUPPLY_TIMING_BELT = 12;
	public final static int SUPPLY_POWER_STEERING_OIL = 13;
	public final static int SUPPLY_ANTISEPTIC_FILTER = 14;

	MVIDevice mDevice;

	VehicleClinicVO vehicleClinicVO = null;

	/**
	 * Display order as item codes; index i gives the code for row i, so it must hold at least as
	 * many entries as listItemVO has.
	 */
	private List<MExchangeableItem> list_old;
	private MVehicleInfo mInfo;

	private DndListView listView;
	private ArrayList<SupplyListItem> listItem;
	private ArrayList<Integer> listId;
	private SharedPreferences plateNumPref;
	private List<ItemVO> listItemVO = null;

	private int mSupplyDetailScreenMax;
	private int mSupplyDetailScreenId;

	/** Handle to the front-end service */
	private VehicleFrontEndService theVIFrontEndService;
	TripInfoDBHandler theTripDBHandler;
	/** Job manager instance */
	VIJobManager theVIManager;

	VIFrontEndUtil theVIFrontUtil;
	TextView tv_totalDistance;

	/**
	 * Created when the connection comes up, the job manager sends OBD results to this fragment
	 * through OnOBDResult until onPause unregisters it.
	 */
	private ServiceConnection mFrontEndConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			VehicleFrontEndService.VehicleFrontEndServicelBinder binder = (VehicleFrontEndService.VehicleFrontEndServicelBinder) service;
			theVIFrontEndService = binder.getService();
			theVIManager = new VIJobManager(theVIFrontEndService);
			theVIManager.registerVehicleFrontEndCallBack(V2_SupplyMain.this);

			theVIFrontUtil = new VIFrontEndUtil(theVIFrontEndService);
		}
	};

	public static V2_SupplyMain newInstance() {
		return new V2_SupplyMain();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.v2_suppy_main, container, false);

		mDistanceFormat = getResources().getString(
				R.string.distance_integer_format);
		parentView.findViewById(R.id.btn_edit).setOnClickListener(this);
		parentView.findViewById(R.id.btn_edit_complete)
				.setOnClickListener(this);
		parentView.findViewById(R.id.button_update).setOnClickListener(this);
		parentView.findViewById(R.id.btn_add).setOnClickListener(this);

		listView = ((DndListView) parentView.findViewById(R.id.listView));

		return parentView;
	}

	@Override
	public void onPause() {

		// Undoes the bind made in onResume, so every resume binds again and every pause releases
		// that bind.
		getActivity().getApplicationContext().unbindService(
				mFrontEndConnection);
		if (theVIManager != null) {
			theVIManager.unregisterVehicleFrontEndCallBack(this);
		}
		super.onPause();

	}

	/**
	 * Returns the Korean name when the system language is "ko", otherwise the English name, for
	 * the first item whose index equals itemCode; null when nothing matches or items are not
	 * loaded yet.
	 */
	public String getNameSupplyItem(Context context, int itemCode) {
		if (listItemVO != null) {
			Locale systemLocale = getResources().getConfiguration().locale;
			String strLanguage = systemLocale.getLanguage();
			for (int i = 0; i < listItemVO.size(); i++) {
				int idx = Integer.parseInt(listItemVO.get(i).getItemIdx());
				if (idx == itemCode && strLanguage.equals("ko")) {
					return listItemVO.get(i).getItemNm();
				} else if (idx == itemCode) {
					return listItemVO.get(i).getItemNmEn();
				}
			}
			return null;
		}
		return null;

	}

	/**
	 * Opens the record screen for one item; max and itemIdx are passed as strings, while id is not
	 * passed on.
	 */
	public void startDetailSupplyScreenId(int id, int max, String name,
			String itemIdx) {
		Log.d(fTAG, "mSupplyName : " + name);
		SupplyRecord supplyRecord = SupplyRecord.newInstance();
		supplyRecord.setRepairItem(name, "" + max, "" + itemIdx);
		pushFragment(supplyRecord, true);
	}

	/**
	 * Linear search by item index; the value is turned into a string so addListItem can parse it
	 * back, and null marks a missing item.
	 */
	public String getCurrentSupplyItem(Context context, int itemCode) {
		if (listItemVO != null) {
			for (int i = 0; i < listItemVO.size(); i++) {
				int idx = Integer.parseInt(listItemVO.get(i).getItemIdx());
				if (idx == itemCode) {
					return String.valueOf(listItemVO.get(i).getItemValue());
				}
			}
			return null;
		}
		return null;

	}

	public String getMaxSupplyItem(Context context, int itemCode) {
		if (listItemVO != null) {
			for (int i = 0; i < listItemVO.size(); i++) {
				int idx = Integer.parseInt(listItemVO.get(i).getItemIdx());
				if (idx == itemCode) {
					return String.valueOf(listItemVO.get(i).getItemMax());
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * The null guard on listItemVO stops a loop: the fetch calls back into this method, and by
	 * then the list is set, so the second pass only rebuilds the rows.
	 */
	private void initViews(View baseView) {

		if (baseView != null) {
			VIDSharedPreference.getInstance(getActivity());
			MVehicleInfo mVehicle = VIDSharedPreference.getInstance(
					getActivity().getApplicationContext())
					.getSelectedVehicleInfo();

			// The preference file is named after the plate, so each vehicle keeps its own row
			// order.
			plateNumPref = getActivity().getSharedPreferences(
					mVehicle.getPlatename(), Context.MODE_PRIVATE);

			tv_totalDistance = (TextView) baseView
					.findViewById(R.id.tv_totaldistance);

			tv_totalDistance.setText(String.format(mDistanceFormat,
					Integer.valueOf(totalDistance)));

			// Starts the asynchronous fetch; rows are drawn only later, when its result arrives.
			if (listItemVO == null) {
				updateExchangeableItems();
			}

			if (mInfo != null) {
				refreshListView();
			}
		}
	}

	/**
	 * 이전에 저장된 아이템매니지의 표출 순서를 읽어 변경 사항을 반영해서 저장합니다.
	 */
	@SuppressWarnings("unchecked")
	private void initListId() {
		// Outcomes: no saved order gives item order; a shorter saved order gets the extra items
		// placed first; a longer one is replaced by item order; an equal size keeps the saved
		// order as is.
		Log.d(fTAG, "initListId");
		if (listId == null) {
			Log.d(fTAG, "initListId : listId == null");
			loadListId();
		}
		if (listId == null && listItemVO != null) {
			Log.d(fTAG, "initListId : (listId == null && listItemVO != null )");
			addListId();
			saveListId();
		}
		// 항목 개수가 바뀌었는지 확인한다.
		if (listId != null && listItemVO != null) {
			if (listId.size() < listItemVO.size()) { // list_itemVO 가 원래
														// 항목 + 추가된 항목개수가 된다.
				Log.d(fTAG, "initListId : listId.size() < listItemVO.size()");
				addListIdFront();
				saveListId();
			} else if (listId.size() > listItemVO.size()) {
				Log.d(fTAG, "initListId : listId.size() > listItemVO.size()");
				addListId();
				saveListId();
			}
		}
	}

	/**
	 * Rebuilds the order straight from the server item order, dropping any saved ordering.
	 */
	private void addListId() {
		listId = new ArrayList<Integer>();
		for (int i = 0; i < listItemVO.size(); i++) {
			listId.add(Integer.parseInt(listItemVO.get(i).getItemIdx()));
		}
	}

	/**
	 * Builds a new order: items from the saved size onward go first, then the saved order follows.
	 * For example, a saved order of 5 ids and 6 items give [item5, saved0, ..., saved4].
	 */
	private void addListIdFront() {
		ArrayList<Integer> tmpList = new ArrayList<Integer>();
		int j = 0, i;
		// 추가된 항목을 앞쪽에 삽입 한다.
		for (i = listId.size(); i < listItemVO.size(); i++) {
			tmpList.add(Integer.parseInt(listItemVO.get(i).getItemIdx()));
			Log.d(fTAG, "i : " + i + " tmpList : " + tmpList.get(j) + " j : "
					+ j);
			j++;
		}
		// 그 뒤에 목록 앞쪽의 항목들을 붙인다.
		int z = tmpList.size() - 1;
		for (i = 0; i < listId.size(); i++) {
			tmpList.add(listId.get(i));
			Log.d(fTAG, "i : " + i + " tmpList : " + tmpList.get(z) + " z : "
					+ z);
			z++;
		}
		listId = new ArrayList<Integer>();
		for (i = 0; i < tmpList.size(); i++) {
			listId.add(tmpList.get(i));
		}
	}

	@SuppressWarnings("unchecked")
	private void loadListId() {
		ObjectMapper mapper = new ObjectMapper();
		TypeReference<ArrayList<Integer>> typeref = new TypeReference<ArrayList<Integer>>() {
		};

		// A missing key or a parse failure leaves listId null, so initListId falls back to item
		// order.
		String temp = plateNumPref.getString("vid_supply_list_id", null);
		if (temp != null) {
			try {
				listId = mapper.readValue(temp, typeref);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveListId() {
		ObjectMapper mapper = new ObjectMapper();
		String temp = null;
		try {
			// If serialization fails, temp stays null and null is what gets stored under the key.
			temp = mapper.writeValueAsString(listId);
			Log.d(fTAG, "saveListId temp : listID :  " + temp);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Tools.saveDataToPreference(plateNumPref.edit(), "vid_supply_list_id",
				temp);

	}

	/**
	 * Missing values become 0 and a missing name leaves title null; eItem is stored as given and
	 * not read by the adapter.
	 */
	private void addListItem(int id, int totalDistance, MExchangeableItem mItem) {
		SupplyListItem item = new SupplyListItem();
		String currentItem = getCurrentSupplyItem(getActivity(), id);
		String maxItem = getMaxSupplyItem(getActivity(), id);
		item.title = getNameSupplyItem(getActivity(), id);
		if (currentItem != null) {
			item.currentAmount = Integer.parseInt(currentItem);
		} else {
			item.currentAmount = 0;
		}
		if (maxItem != null) {
			item.maxAmount = Integer
					.parseInt(getMaxSupplyItem(getActivity(), id));
		} else {
			item.maxAmount = 0;
		}
		item.code = id;
		item.totalDistance = totalDistance;
		item.eItem = mItem;
		listItem.add(item);
	}

	/**
	 * Fetches only the distance, then shows it and starts a full item fetch, which fetches the
	 * distance again.
	 */
	public void updateTotalDistance() {
		new AsyncMQTTService<>(getActivity(),
				new AsyncMQTTService.IMQTTService<Integer>() {
					private String vidcode;
					private String PhoneNumber;
					private String plateNumber;

					@Override
					public void doPostNetworkJob(Integer result) {
						tv_totalDistance.setText(String.format(
								mDistanceFormat, result));
						updateExchangeableItems();
					}

					@Override
					public Integer doNetworkJob(
							OnceMQTTComms theNetworkService) throws Exception {

						vidcode = mDevice.getVidecode();
						PhoneNumber = V2PersonalPrefer
								.getMyPhoneNumber(getActivity()
										.getApplicationContext());
						plateNumber = mInfo.getPlatename();
						Integer distance = theNetworkService.getTotalDistance(
								vidcode, PhoneNumber, plateNumber);

						return distance;
					}
				}, null).execute();
	}

	public void updateExchangeableItems() {
		// Both device and vehicle come from updateView; without them no fetch is made, and the
		// list stays as it is.
		if (mDevice != null && mInfo != null) {
			VIDSharedPreference.getInstance(getActivity()
					.getApplicationContext());

			new AsyncMQTTService<>(getActivity(),
					new AsyncMQTTService.IMQTTService<List<ItemVO>>() {
						private String vidcode;
						private String PhoneNumber;
						private String plateNumber;

						@Override
						public void doPostNetworkJob(List<ItemVO> result) {
							// Shows the static distance, which the network job wrote before
							// returning.
							tv_totalDistance.setText(String.format(
									mDistanceFormat, Integer
											.valueOf(totalDistance)));
							listItemVO = result;
							View v = getView();
							// A null result or a detached view leaves the rows untouched; a fresh
							// list goes back through initViews to build rows.
							if (v != null && listItemVO != null) {
								initViews(v);
							}
						}

						@Override
						public List<ItemVO> doNetworkJob(
								OnceMQTTComms theNetworkService) throws Exception {

							vidcode = mDevice.getVidecode();
							PhoneNumber = V2PersonalPrefer
									.getMyPhoneNumber(getActivity()
											.getApplicationContext());
							plateNumber = mInfo.getPlatename();
							List<ItemVO> list_itemVO = theNetworkService
									.getExchangeableItems(vidcode, PhoneNumber,
											plateNumber);
							if (list_itemVO != null) {
								Log.d(fTAG, "list_itemVO size "
										+ list_itemVO.size());
								// Distance is fetched only when the item list came back, so a
								// failed item fetch keeps the old distance.
								totalDistance = theNetworkService
										.getTotalDistance(vidcode, PhoneNumber,
												plateNumber);
							}

							return list_itemVO;
						}
					}, null).execute();

		}
	}

	@Override
	public void onDismissView() {
		super.onDismissView();
		LogMgt.debug("onDismissView", "onDismissView called");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_update:
			// updateView alone would not fetch again once listItemVO is set, so the message forces
			// a new fetch through the handler.
			updateView();
			handler.sendEmptyMessage(MSG_UPDATE_EXCHANGEABLE_ITMES);
			break;
		case R.id.btn_add:
			V2_SupplyItemAdd supply_item_add = V2_SupplyItemAdd.newInstance();
			pushFragment(supply_item_add, true);
			break;
		case R.id.btn_edit:
			setModeEdit();
			break;
		case R.id.btn_edit_complete:
			setModeEditComplete();
			break;
		}
	}

	/**
	 * The list must be rebuilt so existing rows pick up the changed mode; listeners are attached
	 * only for editing.
	 */
	private void setModeEdit() {
		is_mode_edit = true;
		getView().findViewById(R.id.btn_edit).setVisibility(View.GONE);
		getView().findViewById(R.id.btn_edit_complete).setVisibility(
				View.VISIBLE);
		refreshListView();
		listView.setDragListener(this);
		listView.setDropListener(this);
	}

	private void refreshListView() {
		LogMgt.debug("refreshListView");
		initListId();
		if (listItemVO != null) {
			// Saves the scroll state before the adapter is replaced: s is the first visible
			// position, t its pixel offset, e.g. row 4 scrolled up 20 px gives s 4, t -20,
			// restored by setSelectionFromTop.
			int t = 0, s = 0;
			if (listView != null && listView.getCount() > 0) {
				if (listView.getChildAt(0) != null)
					t = listView.getChildAt(0).getTop();
				s = listView.getFirstVisiblePosition();
			}

			listItem = new ArrayList<SupplyListItem>();
			for (int i = 0; i < listItemVO.size(); i++) {
				// Rows follow the saved order, not the server order, so each row looks its data up
				// by code.
				int id = listId.get(i);
				Log.d(fTAG, "listItemVO.get(i).getItemIdx() : " + id);
				MExchangeableItem eItem = new MExchangeableItem();
				addListItem(id, totalDistance, eItem);
			}
			SupplyListAdapter adapter = new SupplyListAdapter(getActivity(),
					R.layout.v2_supply_item_graph, listItem);
			listView.setAdapter(adapter);
			listView.setSelectionFromTop(s, t);
		}
	}

	/**
	 * Clearing the listeners turns drag and drop off outside edit mode.
	 */
	private void setModeEditComplete() {
		is_mode_edit = false;
		getView().findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.btn_edit_complete)
				.setVisibility(View.GONE);
		refreshListView();
		listView.setDragListener(null);
		listView.setDropListener(null);
	}

	/**
	 * Row data built by addListItem; amounts are 0 when the server gave none.
	 */
	public class SupplyListItem {
		public String title;
		public int currentAmount = 0;
		public int maxAmount = 0;
		public int code;
		public MExchangeableItem eItem;
		public int totalDistance;
	}

	public class SupplyListAdapter extends ArrayAdapter<SupplyListItem>
			implements View.OnClickListener {

		private int resource;

		public SupplyListAdapter(Context context, int resource,
				List<SupplyListItem> objects) {
			super(context, resource, objects);
			this.resource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set again on each call, whatever it
			// showed before.
			if (convertView == null)
				convertView = getLayoutInflater(null).inflate(resource, null);

			SupplyListItem item = getItem(position);
			applyConstants(convertView, item.title, item.totalDistance,
					item.currentAmount, item.maxAmount);

			Button button = (Button) convertView
					.findViewById(R.id.button_detail);
			View button1 = convertView.findViewById(R.id.button_drag);

			if (is_mode_edit) {
				button.setVisibility(View.GONE);
				button1.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.VISIBLE);
				button1.setVisibility(View.GONE);
			}

			// The row position is stored under the button id as the tag key, and onClick reads it
			// back to find the item.
			button.setTag(R.id.button_detail, Integer.valueOf(position));
			button.setOnClickListener(this);

			return convertView;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.button_detail:
				Integer i = (Integer) v.getTag(R.id.button_detail);
				SupplyRecord supplyRecord = SupplyRecord.newInstance();
				SupplyListItem item = getItem(i.intValue());
				supplyRecord.setRepairItem(item.title, "" + item.maxAmount,
						"" + item.code);
				// The current amount goes to SupplyRecord through a static field rather than
				// through setRepairItem.
				SupplyRecord.itemValue = item.currentAmount;
				pushFragment(supplyRecord, true);
				break;
			}
		}

		/**
		 * Example: max 10000, current 3000 gives runout 3000, runNow 7000, coverWeight 0.7, and a
		 * bar 70% of the bitmap width. Current at or above max gives a weight of 0 or less, so the
		 * bar is hidden; a negative current counts as 0 and fills the bar.
		 */
		private void applyConstants(View baseView, String title, int totalDis,
				int current, int max) {
			if (baseView != null) {

				int runoutTerm = max;
				int runout = current;
				int runNow = max - current;
				if (runNow < 0)
					runNow = 0;
				if (runout < 0)
					runout = 0;
				// With max 0 the float division gives NaN or negative infinity; both cast to an
				// int of 0 or less, so the bar is hidden rather than cropped.
				float coverWeight = (float) (runoutTerm - runout)
						/ (float) runoutTerm;
				float f = (float) runout / (float) runoutTerm;

				String format = getResources().getString(
						R.string.supply_remain);
				((TextView) baseView.findViewById(R.id.run_out)).setText(String
						.format(format, Integer.valueOf(runout)));

				format = getResources().getString(R.string.supply_running);
				((TextView) baseView.findViewById(R.id.run_now)).setText(String
						.format(format, Integer.valueOf(runNow)));

				format = getResources().getString(R.string.supply_cycle);
				((TextView) baseView.findViewById(R.id.run_out_cycle))
						.setText(String.format(format,
								Integer.valueOf(runoutTerm)));

				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.v2_bar);

				// The bar shows the used share of the replacement cycle.
				int width = (int) ((float) bitmap.getWidth() * coverWeight);

				// Bitmap.createBitmap throws for a width of 0 or less, so an empty share hides
				// the bar instead of cropping.
				if (width <= 0) {
					((ImageView) baseView.findViewById(R.id.bar))
							.setVisibility(View.INVISIBLE);
				} else {
					// Caps the crop so it never exceeds the source bitmap width.
					if (width > bitmap.getWidth())
						width = bitmap.getWidth();

					((ImageView) baseView.findViewById(R.id.bar))
							.setVisibility(View.VISIBLE);
					Bitmap reSizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							width, bitmap.getHeight());

					((ImageView) baseView.findViewById(R.id.bar))
							.setImageBitmap(reSizeBitmap);
				}

				// The warning icon shows only when current is strictly above max; equal values
				// still show the normal icon.
				if (runout > runoutTerm) {
					((ImageView) baseView.findViewById(R.id.led))
							.setImageResource(R.drawable.part_warning);
				} else {
					((ImageView) baseView.findViewById(R.id.led))
							.setImageResource(R.drawable.part_nor);
				}

				((TextView) baseView.findViewById(R.id.supply_name))
						.setText(title);
			}
		}
	}

	@Override
	public void drag(int from, int to) {

	}

	/**
	 * Moves one code and shifts the rest, e.g. [7,3,5] with drop(0,2) becomes [3,5] then [3,5,7];
	 * the new order is drawn and then saved.
	 */
	@Override
	public void drop(int from, int to) {
		Integer t = listId.get(from);
		listId.remove(from);
		listId.add(to, t);
		refreshListView();
		saveListId();
	}

	/**
	 * Built with the default constructor, so messages run on the thread that created the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_UPDATE_EXCHANGEABLE_ITMES:
				updateExchangeableItems();
				break;
			case MSG_REFRESH_EXCHANGEABLE_ITMES:
				// Rebuilds from the current state without fetching again when items are already
				// loaded.
				initViews(getView());
				break;
			}
		}
	};

	@Override
	public void onResume() { // 서비스 시작
		super.onResume();
		Log.d(fTAG, "onResume");
		// Clearing the items makes the next initViews fetch fresh data instead of drawing stale
		// rows.
		listItemVO = null;
		Intent intent = new Intent(getActivity().getApplicationContext(),
				VehicleFrontEndService.class);
		getActivity().getApplicationContext().bindService(intent,
				mFrontEndConnection, Context.BIND_AUTO_CREATE);

		// A pending screen number from a notification opens the item's record directly; it is
		// reset to -1 so later resumes don't open it again.
		if (ScreenNumMQTTNotification
				.checkSupplyDetailScreen(AppMainActivity.mScreenNum)) {
			startDetailSupplyScreenId(AppMainActivity.mScreenNum,
					AppMainActivity.mSupplyMax, AppMainActivity.mSupplyName,
					AppMainActivity.mSupplyIdx);
			AppMainActivity.mScreenNum = -1;
		} else if (SupplyRecord.mSupplyDetailEnter == true) {
			updateView();
		}
	}

	@Override
	public void onUpdateView() {
		super.onUpdateView();
		Log.d("onUpdateView", "onUpdateView called");
		LogMgt.debug("updateView", "Supply updateView called");
		// Clearing the items makes updateView's initViews fetch again.
		listItemVO = null;
		setLayoutType(R.string.supply, AppMainActivity.LAYOUT_TAB_ROOT);
		updateView();
	}

	private void updateView() {
		Log.d(fTAG, "updateView()");
		if (getActivity() == null) {
			Log.d(fTAG, "updateView() getActivity() == null");
			return;
		} else { // 디바이스를 가져온다.
			Log.d(fTAG, "updateView() getActivity() != null");

			// Vehicle and device must be set before initViews, since the fetch and list drawing
			// read both.
			mInfo = VIDSharedPreference.getInstance(
					getActivity().getApplicationContext())
					.getSelectedVehicleInfo();
			mDevice = VIDSharedPreference.getInstance(
					getActivity().getApplicationContext())
					.getVIDeviceByVehicleID(mInfo.id);

			initViews(getView());

			Intent i = new Intent();
			i.setAction("kr.co.telvovo.service.monitor.ACTION_MONITOR_STALL");
			getActivity().getApplicationContext().sendBroadcast(i);
		}
	}

	/**
	 * Handles only the total distance job: the raw value is divided by 1000 and truncated, e.g.
	 * 123456 becomes 123. The label is not updated here; the new value shows on the next redraw.
	 */
	public void onOBDResult(JobResult result) {
		LogMgt.debug(fTAG, result.toString());

		switch (result.jobID) {
		case IJob.JOB_READ_TOTAL_DISTANCE:
			if (mInfo != null) {
				JobResult.ReadTotalDistanceJobResult dResult = (JobResult.ReadTotalDistanceJobResult) result;
				if (dResult.success) {
					Double d = dResult.totalDistance / 1000.0;
					totalDistance = d.intValue();

					if (totalDistance > 0 && getActivity() != null
							&& getActivity().getApplicationContext() != null) {
						VIDSharedPreference.getInstance(getActivity()
								.getApplicationContext());
					}
				}
			}
			break;
		}
	}

	@Override
	public void OnOBDResult(final int command_id) {
		// The job manager's callback may come from another thread, so the result is fetched by id
		// and handled on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			JobResult aREsult;

			@Override
			public void run() {

				aREsult = theVIManager.getTheJobResult(command_id);
				if (aREsult != null) {
					V2_SupplyMain.this.onOBDResult(aREsult);
				}

			}
		});
	}
}
