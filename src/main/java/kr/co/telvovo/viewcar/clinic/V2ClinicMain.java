/*
 * Shows the selected vehicle's repair shop, pending repair reservations and repair history as
 * tables, and routes taps to the shop info, search, booking, record detail and cancel screens.
 * onResume reloads the selected vehicle and rebuilds both tables from the local database and
 * per-vehicle preferences. onUpdateView does the same, then fetches a repair record list from the
 * server in the background and, if one arrives, redraws the record table with it. Reservation rows
 * and record rows store their list index in view tags, and onClick uses those tags to find the
 * matching item in mReservations or mRepaRecords.
 */
package kr.co.telvovo.viewcar.clinic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.AppMainActivity;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MRepairRecord;
import kr.co.telvovo.viewcar.model.MRepairRecordContainer;
import kr.co.telvovo.viewcar.model.MRepairReservation;
import kr.co.telvovo.viewcar.model.MRepairShop;
import kr.co.telvovo.viewcar.model.MRepairWork;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.mqttservice.AsyncMQTTService;
import kr.co.telvovo.viewcar.suz.corp.config.V2PersonalPrefer;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;
import kr.co.telvovo.viewcar.vmodel.RepairRecord;

public class V2ClinicMain  extends FragmentNavigatorChild implements View.OnClickListener{

	public static final String fTAG = "CLINIC_MAIN" ;
	private TextView repairShopName , repairShopAddr ;
	private ViewGroup mContentTable ;
	private ViewGroup mReservationContentTable ;
	/**
	 * A resource format string applied to an int payment in addRow, so it must take exactly one
	 * integer argument.
	 */
	private String mCurrencyFormat ;
	private CustomProgressDialog progDialog ;
	private MVehicleInfo mInfo ;
	private MVIDevice mDevice ;
	private MRepairShop mRepairShop ;
	/**
	 * Refilled by each updateViewData; record rows built from it carry their index here under the
	 * table_row tag key.
	 */
	private List<MRepairRecord> mRepaRecords ;
	/**
	 * Reset to null at the start of each updateViewData and indexed by the tags on reservation
	 * rows and cancel images, so its order must stay in step with the rows until the next rebuild.
	 */
	private List<MRepairReservation> mReservations ;
	/**
	 * Server record list cached across updates; repairRecordsVehicleId records which vehicle it
	 * was fetched for.
	 */
	List<RepairRecord> repairRecords = null ;
	private int repairRecordsVehicleId ;
	public V2ClinicMain(){

	}
	
	public static V2ClinicMain newInstance(){
		return new V2ClinicMain() ;
	}
	/**
	 * Caches both table containers and the currency format for later rebuilds, and sends the four
	 * header buttons to this fragment's onClick.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.v2_clinic_main, container, false) ;

		mContentTable = (ViewGroup) view.findViewById(R.id.content);
		mReservationContentTable = (ViewGroup) view.findViewById(R.id.book_content) ;
		mCurrencyFormat = getResources().getString(R.string.currency_format);
		Tools.setOnClickListener (view,R.id.btn_call,this) ;
		Tools.setOnClickListener (view,R.id.btn_clinic_book,this) ;
		Tools.setOnClickListener (view,R.id.button_info,this) ;
		Tools.setOnClickListener (view,R.id.button_serach,this) ;
		return view ;
	}

	@Override
	public void onResume() {
		super.onResume() ;
		// Read again on every resume so a vehicle chosen on another screen is picked up; null when
		// none is selected, which onClick answers with a toast.
		mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
		updateView() ;
	}

	/**
	 * Rebuilds both tables from local data and needs the fragment view to exist, since it looks up
	 * widgets through getView.
	 */
	private void updateViewData() {
		ViewGroup viewGroup = (ViewGroup) getView();
		repairShopName = (TextView) getView().findViewById(R.id.select_center);
		repairShopAddr = (TextView) getView().findViewById(R.id.text_center_address);
		// Cleared first because updateRepairShop only runs when a vehicle is selected; without a
		// vehicle the old shop text would otherwise remain.
		repairShopName.setText("");
		repairShopAddr.setText("");

		VIDSharedPreference theShared = VIDSharedPreference.getInstance(getActivity().getApplicationContext());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		mReservations = null;
		if(mInfo != null) {
			updateRepairShop();
			// Pruning runs before the read, so the list built below excludes anything
			// deleteOldRepairReservation removes.
			theShared.getDBHelper().deleteOldRepairReservation(mInfo.getId());
			mReservations = theShared.getDBHelper().getRepairReservations(mInfo.getId());
		}
		if(mReservationContentTable != null ){
			// Clearing first keeps repeated refreshes from appending duplicate rows.
			mReservationContentTable.removeAllViews();
		}
		//예약
		if(mReservations != null && mReservations.size() > 0) {
			for (int i = 0; i < mReservations.size(); i++) {
				// The loop index becomes the row's tag, which is how onClick maps a tapped row
				// back to mReservations.
				addReservationRow(inflater, viewGroup, mReservations.get(i).getReservationDate(),
						mReservations.get(i).getContents(),
						i, (i + 1) >= mReservations.size());
			}
		}else{
			// With no vehicle or no reservations, a single placeholder row is shown instead.
			View row = getActivity().getLayoutInflater().inflate(
					R.layout.v2_view_table_row_t, mReservationContentTable, false);
			((TextView) row.findViewById(R.id.text_1)).setText(getResources().getString(R.string.no_repair_reservation));
			mReservationContentTable.addView(row);
		}

		//데이타
		mRepaRecords = getRepairRecord();
		if (mContentTable != null) {
			mContentTable.removeAllViews() ;
		}
		if (mRepaRecords != null && mRepaRecords.size() > 0){
			for(int i=0 ; i<mRepaRecords.size() ; i++  ){
				MRepairRecord record =  mRepaRecords.get(i) ;
				// A record with no repair work gets no row but still uses up its index, so tags
				// stay equal to list positions: for records 0, 1, 2 where 1 has no work, the rows
				// are tagged 0 and 2.
				MRepairWork mRepairWork = theShared.getDBHelper().getRepairWork(record.getId()) ;
				if(record != null && mRepairWork != null) {
					addRow(inflater, viewGroup, record.getCreatedDate(), mRepairWork.getPart_name(), record.getTotalPayment(), i, (i + 1) >= mRepaRecords.size());
				}
			}
		}
	}

	/**
	 * Shop details live in a SharedPreferences file named after the plate; the text views are
	 * filled before the presence check, so missing keys show as empty text, and mRepairShop stays
	 * null when no shop name is stored, which turns off the call and booking buttons.
	 */
	private void updateRepairShop(){
		SharedPreferences plateNumPref = getActivity().getSharedPreferences(mInfo.platename, Context.MODE_PRIVATE);
		String rName = plateNumPref.getString("vid_repairshop_name", "");
		String rPhone = plateNumPref.getString("vid_repairshop_phonenumber", "");
		String rAddr = plateNumPref.getString("vid_repairshop_address", "");
		// A missing server id is stored in the shop as 0.
		int repairShopServerID = plateNumPref.getInt("vid_repairshop_server_id", 0) ;
		repairShopName.setText(rName);
		repairShopAddr.setText(rAddr);
		if (!plateNumPref.contains("vid_repairshop_name")) {
			mRepairShop = null;
			return;
		}
		mRepairShop = new MRepairShop() ;
		mRepairShop.setRepairshopname(rName);
		mRepairShop.setRepairshopphone(rPhone);
		mRepairShop.setServerid(repairShopServerID);
	}
	private void addRow(LayoutInflater inflater, ViewGroup viewGroup, String dateTime, String partSupply, int payment,
						final int dataID, boolean isLast){
		Log.d("jejang", "addRow");
		// Re-resolves the table from the given root rather than trusting the cached field.
		mContentTable = (ViewGroup)viewGroup.findViewById(R.id.content);
		View row = inflater.inflate(R.layout.view_table_row_t_t_t,
				mContentTable, false);
		((TextView) row.findViewById(R.id.text_1)).setText(dateTime);
		((TextView) row.findViewById(R.id.text_2)).setText(partSupply);
		((TextView) row.findViewById(R.id.text_3)).setText(String.format(mCurrencyFormat, payment));
		// The index is stored under the table_row key, the same key reservation rows use for their
		// marker string.
		row.setTag(R.id.table_row, dataID) ;

		mContentTable.addView(row);
	}

	/**
	 * Both the row and its cancel image carry the reservation index as their plain tag and report
	 * clicks to this fragment, so a tap on the image cancels while a tap elsewhere on the row
	 * opens the reservation.
	 */
	private void addReservationRow(LayoutInflater inflater, ViewGroup viewGroup, String bookDate,String bookContents,
						final int dataID, boolean isLast){
		mReservationContentTable = (ViewGroup)viewGroup.findViewById(R.id.book_content);
		View row = inflater.inflate(R.layout.view_table_row_t_t_i,
				mReservationContentTable, false);
		((TextView) row.findViewById(R.id.text_1)).setText(bookDate) ;
		((TextView) row.findViewById(R.id.text_1)).setLines(2) ;
		((TextView) row.findViewById(R.id.text_2)).setText(bookContents) ;
		((ImageView) row.findViewById(R.id.image_1)).setImageResource(R.drawable.button_book_cancel) ;
		((ImageView) row.findViewById(R.id.image_1)).setOnClickListener(this) ;
		((ImageView) row.findViewById(R.id.image_1)).setTag(dataID) ;
		// The marker under the table_row key is what onClick checks to treat this as a reservation
		// row and not a record row.
		row.setTag(R.id.table_row, "ReservationRow") ;
		row.setTag(dataID) ;
		row.setOnClickListener(this) ;
		mReservationContentTable.addView(row);
	}
	@Override
	public void onClick(View v){
		// Without a selected vehicle every click is ignored except for the toast.
		if(mInfo != null){
			switch(v.getId()){
				case R.id.button_info:
				{
					V2ClinicCenterInfo searchInfo = V2ClinicCenterInfo.newInstance() ;
					pushFragment(searchInfo, true) ;
				}
				break;

				case R.id.button_serach:
				{
					V2ClinicSearchCenter searchCenter = V2ClinicSearchCenter.newInstance() ;
					pushFragment(searchCenter, true) ;
				}
				break;
				case R.id.btn_call:
					// Nothing happens unless a shop is stored; on Yes the number is dialled
					// straight away through ACTION_CALL, which Android only allows with the
					// call-phone permission.
					if(mRepairShop != null) {
						Resources res = getResources();
						Tools.showYesNoDialog(
								getActivity(),
								getString(R.string.call_repairshop_confirm_title),
								res.getString(R.string.call_repairshop_confirm_message,
										mRepairShop.getRepairshopname()),
								R.string.yes,
								R.string.no,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(Intent.ACTION_CALL);
										// trim strips surrounding whitespace from the stored
										// number before the tel URI is parsed.
										intent.setData(Uri.parse(("tel:" + mRepairShop.getRepairshopphone()).trim()));
										startActivity(intent);
									}
								},
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
					}

					break;

				case R.id.btn_clinic_book:
					if(mRepairShop != null) {

						// Opens booking for a new reservation at the stored shop.
						pushFragment(V2ClinicRepairBook.newInstance(mRepairShop, mInfo), true);
					}
					break;
				case R.id.table_row:
					if(v.getTag(R.id.table_row) == "ReservationRow") {
						// Reservation rows reopen booking with the existing reservation, found by
						// the row's plain tag.
						pushFragment(V2ClinicRepairBook.newInstance(mReservations.get((Integer)v.getTag()), mInfo), true);
						break;
					}
					// Record rows hold their index under the table_row key, so it is read from
					// there instead.
					ClinicRecord clinicRecordView = ClinicRecord.newInstance(mRepaRecords.get((Integer)v.getTag(R.id.table_row))) ;
					pushFragment(clinicRecordView, true) ;
					break;

			case R.id.image_1:
				// Read at click time and made final so both dialog callbacks use the same index.
				final int reservationIndex = (Integer)v.getTag() ;
				Tools.showYesNoDialog(
								getActivity(),
								R.string.clinic_dialog_cancel_title,
								R.string.clinic_dialog_cancel_reservation,
								R.string.yes,
								R.string.no,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The local delete and refresh happen only after the
										// server returns 0, so a failed server cancel leaves the
										// reservation shown.
										new AsyncMQTTService<Integer>(getActivity(),
												new AsyncMQTTService.IMQTTService<Integer>() {
													@Override
													public void doPostNetworkJob(Integer result) {
														if (result != null && result == 0) {
															// The index comes from the cancel image clicked
															// for this dialog, read when it was clicked.
															int reservationID = mReservations.get(reservationIndex).getReservationID() ;
															VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getDBHelper().deleteRepairReservation(reservationID);
															updateViewData() ;
														}
													}

													@Override
													public Integer doNetworkJob(OnceMQTTComms webServiceHandler) throws Exception {
														// The server identifies the reservation by the
														// device code, the phone number, the plate and the
														// reservation date, not by the local reservation id.
														MVIDevice mDevice = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);
														String phoneNumber = V2PersonalPrefer.getMyPhoneNumber(getActivity().getApplicationContext());
														String reservationDate = mReservations.get(reservationIndex).getReservationDate() ;
														return webServiceHandler
																.deleteRepairReservation(mDevice.getVidecode(), phoneNumber, mInfo.getPlatename(), reservationDate);
													}
												}, null).execute();
									}
								},
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
			break;

			}
		}else {
			final Toast toast = Toast.makeText(getActivity(), R.string.notify_add_vehicle,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}


	/**
	 * Returns null when no vehicle is selected, which updateViewData treats like an empty history.
	 */
	private List<MRepairRecord> getRepairRecord(){
		VIDSharedPreference theShared = VIDSharedPreference.getInstance(getActivity().getApplicationContext());
		List<MRepairRecord> list = null ;
		if(mInfo != null) {
			list = theShared.getDBHelper().getRepairRecord(mInfo.id, 0, 10);
		}
		return list ;
	}

	private void updateRepairRecord(){
		new AsyncMQTTService<Void>(getActivity(),
				new AsyncMQTTService.IMQTTService<Void>() {
					@Override
					public Void doNetworkJob(OnceMQTTComms webServiceHandler) throws Exception {
						if(mInfo != null) {
							VIDSharedPreference theShared = VIDSharedPreference.getInstance(getActivity().getApplicationContext());
							int vehicle_info_id = mInfo.id;
							String latestRepairRecordDate = theShared.getDBHelper().getLatestRepairRecordDate(vehicle_info_id);
							String vidcode = mDevice.getVidecode();
							String phoneNumber = V2PersonalPrefer.getMyPhoneNumber(getActivity().getApplicationContext());
							String plateNumber = mInfo.getPlatename();

							Map<Integer, MRepairRecordContainer> al = webServiceHandler.getRepairRecordList(vidcode, phoneNumber, plateNumber, latestRepairRecordDate);

							if (al != null && al.size() != 0) {
								for (int i = 0; i < al.size(); i++) {
									al.get(i).getlRepairRecord().setVehicleinfoid(vehicle_info_id);
									theShared.getDBHelper().addNewistRepairRecord(al.get(i).getlRepairRecord());
									int repairRecordID = theShared.getDBHelper().getLatistRepairRecordID();
									Iterator<MRepairWork> iter = al.get(i).getlRepairWork().iterator();
									while (iter.hasNext()) {
										MRepairWork mWork = iter.next() ;
										mWork.setRepair_record_id(repairRecordID);
										theShared.getDBHelper().addRepairWork(mWork) ;
									}

								}
							} else {
								LogMgt.debug("updateRepairRecord", "getRepairRecordList is null");
							}
						}
						return null;
					}

					@Override
					public void doPostNetworkJob(Void v) {
						updateViewData();
					}
				}, null).execute();
	}

	@Override
	public void onUpdateView() {
		// Sets the title and root-tab layout, rebuilds from local data, then starts the server
		// fetch that may replace the record rows.
		this.setLayoutType(R.string.text_mycar_clinic, AppMainActivity.LAYOUT_TAB_ROOT);
		updateView() ;
		getRepairReservationList() ;
	}

	private void updateView(){
		updateViewData() ;
	}

	@Override
	public void onDismissView() {
		super.onDismissView();
		LogMgt.debug("onDismissView", "onDismissView called");
	}

	/**
	 * Fetches a repair record list from the server in the background and redraws the record table
	 * with it.
	 */
	private void getRepairReservationList() {
		new AsyncMQTTService<List<RepairRecord>>(getActivity(),
				new AsyncMQTTService.IMQTTService<List<RepairRecord>>() {
					@Override
					public List<RepairRecord> doNetworkJob(OnceMQTTComms webServiceHandler) throws Exception {
						List<RepairRecord> list = null;
						if(mInfo != null) {
							MVIDevice mDevice = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);

							String vidcode = mDevice.getVidecode();
							String plateNumber = mInfo.getPlatename();
							// The server list is fetched once per selected vehicle and kept in this
							// fragment. Later updates for that vehicle reuse it without asking the server again.
							if (repairRecords == null || repairRecordsVehicleId != mInfo.id) {
								repairRecords = webServiceHandler.getRepairRecordList(vidcode, plateNumber);
								repairRecordsVehicleId = mInfo.id;
							}

							// Returns null when no vehicle is selected or the server gave no list.
							if (repairRecords != null) {
								list = repairRecords;
							}
						}
						return list;
					}

					@Override
					public void doPostNetworkJob(List<RepairRecord> v) {

						LayoutInflater inflater = LayoutInflater.from(getActivity());
						ViewGroup viewGroup = (ViewGroup) getView();

						if (v == null) {
							// A null result keeps whatever local rows exist and adds the
							// placeholder only when the table is empty.
							if (mContentTable.getChildCount() == 0) {
								View row = getActivity().getLayoutInflater().inflate(
										R.layout.v2_view_table_row_t, mContentTable, false);
								((TextView) row.findViewById(R.id.text_1)).setText(getResources().getString(R.string.no_repair_record));
								mContentTable.addView(row);
							}
						} else {
							if(mContentTable != null) {
								mContentTable.removeAllViews();
							}

							// The server list replaces the local rows entirely, and its indexes
							// become the new row tags; Integer.valueOf throws
							// NumberFormatException if a pay total is not a plain integer string.
							for (int i = 0; i < repairRecords.size(); i++) {
								addRow(inflater, viewGroup, repairRecords.get(i).getRegDate(), repairRecords.get(i).getCategory(),
										Integer.valueOf(repairRecords.get(i).getPayTot()), i, (i + 1) >= repairRecords.size()
								);
							}
						}
					}
				}, null).execute();

	}
}
