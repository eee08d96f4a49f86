/*
 * Shows one repair record as a screen fragment. onCreateView fills each label/value row with its
 * title and a "-" placeholder. updateView runs from onResume and onUpdateView and swaps the
 * placeholders for values from the record given to newInstance or setItem. It then rebuilds the
 * content table with one row per work item, read from the database helper by the record's id.
 * updateView must assign and clear mContentTable before it calls addRow, which appends to that
 * table. Nothing is filled while no record has been set.
 */
package kr.co.telvovo.viewcar.clinic;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MRepairRecord;
import kr.co.telvovo.viewcar.model.MRepairWork;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;

@SuppressLint("ValidFragment")
public class ClinicRecord extends FragmentNavigatorChild implements
		OnClickListener {
	public final static String fTAG = "CLINIC_RECORD";
	/**
	 * Stays 0 in this class, so every setPadding call here applies zero padding.
	 */
	private int mPadding = 0;
	/**
	 * Record being displayed; while it is null, updateView leaves every row showing "-".
	 */
	private MRepairRecord mRecordItem;
	/**
	 * Container for the per-work rows; updateView assigns and clears it before addRow appends to
	 * it.
	 */
	private ViewGroup mContentTable;

	/**
	 * Keeps the record in a field rather than in an arguments Bundle.
	 */
	public static ClinicRecord newInstance(MRepairRecord item) {
		ClinicRecord newIns = new ClinicRecord();
		newIns.setItem(item);
		return newIns;
	}

	public void setItem(MRepairRecord item) {
		mRecordItem = item;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes here because getView() is non-null only after onCreateView has returned.
		updateView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false; the container passed in attaches the returned view.
		View view = inflater
				.inflate(R.layout.clinic_record, container, false);
		
		// 차량상태
		setView(view.findViewById(R.id.datetime), R.string.datetime, "-",
				R.drawable.table_gray_top);
		setView(view.findViewById(R.id.on_repair_distance),
				R.string.on_repair_distance,
				"-",
				R.drawable.table_gray_middle);
		setView(view.findViewById(R.id.on_repair_center_name),
				R.string.on_repair_center_name, "-", R.drawable.table_gray_middle);
		setView(view.findViewById(R.id.on_repair_repair_man), R.string.on_repair_repair_man, "-",
				R.drawable.table_gray_middle);
		
		// 정비이력
		setView(view.findViewById(R.id.on_repair_subtotal_amount), R.string.on_repair_work_cost, "-",
				R.drawable.table_gray_middle);
		setView(view.findViewById(R.id.on_repair_vat), R.string.repair_vat, "-",
			R.drawable.table_gray_middle);
		setView(view.findViewById(R.id.on_repair_total_amount), R.string.total, "-",
			R.drawable.table_gray_middle);
		
		// 결제 내역
		setView(view.findViewById(R.id.on_repair_discount_amount), R.string.discount_amount,
			"-",
			R.drawable.table_gray_middle);
		// Uses the same title string as the discount row above; the value placed here later is
		// couponPayment.
		setView(view.findViewById(R.id.on_repair_coupon_discount), R.string.discount_amount,
				"-", R.drawable.table_gray_middle);
		setView(view.findViewById(R.id.on_repair_total_discount), R.string.total_discount,
				"-", R.drawable.table_gray_middle);
		setView(view.findViewById(R.id.on_repair_credit), R.string.credit_amount,
				"-", R.drawable.table_gray_middle);
		// The final row gets the bottom table background and the emphasised styling below.
		View totalView = view.findViewById(R.id.on_repair_payed_amount);
		setView(totalView, R.string.total_payment, "-",
			R.drawable.table_gray_bottom);
		// Horizontal padding is twice the vertical one; with mPadding at 0 both are zero.
		totalView.setPadding(mPadding * 2,
				mPadding, mPadding * 2, mPadding);
		((TextView) totalView.findViewById(R.id.text_1)).setShadowLayer(0.1f, 0.0f, 0.0f, Color.BLACK);
		((TextView) totalView.findViewById(R.id.text_2)).setTextColor(0xffed1c24);
		((TextView) totalView.findViewById(R.id.text_2)).setShadowLayer(0.1f, 0.0f, 0.0f, 0xffed1c24);
		return view;
	}

	/**
	 * Each row layout holds a title TextView text_1 and a value TextView text_2. A non-zero
	 * drawable id sets the row background, and 0 applies mPadding instead. Every call in this
	 * class passes a drawable.
	 */
	private void setView(View view, int titleStringID, String text,
			int backgroundDrawableID) {
		((TextView) view.findViewById(R.id.text_1)).setText(view.getResources()
				.getString(titleStringID));
		((TextView) view.findViewById(R.id.text_2)).setText(text);
		if (backgroundDrawableID != 0)
			view.setBackgroundResource(backgroundDrawableID);
		else
			view.setPadding(mPadding, mPadding, mPadding, mPadding);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Builds one work row and appends it to mContentTable, so mContentTable must already be
	 * assigned. The row is inflated against the table for layout params but is attached only by
	 * the final addView.
	 */
	private void addRow(LayoutInflater inflater, ViewGroup parent, MRepairWork mRepairWork) {
		String currencyFormat = getActivity().getResources().getString(
				R.string.currency_format);
		View row = inflater.inflate(R.layout.clinic_record_table, mContentTable, false);
		// Sets the background and placeholder value; the title and value are then overwritten
		// below.
		setView(row.findViewById(R.id.repair_work), R.string.on_repair_part,
				"-", R.drawable.table_gray_middle);
		
		TextView part_header = (TextView) row.findViewById(R.id.repair_work).findViewById(R.id.text_1);
		part_header.setText(R.string.on_repair_part);
		// Splits a ';'-separated part list onto separate lines, e.g. "oil;filter" becomes "oil"
		// and "filter" on two lines. A null part name throws here.
		String part_name = mRepairWork.getPart_name().replace(";", "\n");
		TextView part_value = (TextView) row.findViewById(R.id.repair_work).findViewById(R.id.text_2);
		part_value.setText(part_name);
		
		TextView materialCost_header = (TextView) row.findViewById(R.id.repair_item_cost).findViewById(R.id.text_1);
		materialCost_header.setText(R.string.on_repair_part_price);
		TextView materialCost_value = (TextView) row.findViewById(R.id.repair_item_cost).findViewById(R.id.text_2);
		// Costs go through the resource currency format, so that format's placeholder must accept
		// the getter's type.
		materialCost_value.setText(String.format(currencyFormat, mRepairWork.getMaterialCost()));
		
		TextView laborCost_header = (TextView) row.findViewById(R.id.repair_lcost).findViewById(R.id.text_1);
		laborCost_header.setText(R.string.on_repair_repair_man_fee);
		TextView laborCost_value = (TextView) row.findViewById(R.id.repair_lcost).findViewById(R.id.text_2);
		laborCost_value.setText(String.format(currencyFormat, mRepairWork.getLaborCost()));
		
		TextView amount_header = (TextView) row.findViewById(R.id.repair_cost).findViewById(R.id.text_1);
		amount_header.setText(R.string.on_repair_work_cost);
		TextView amount_value = (TextView) row.findViewById(R.id.repair_cost).findViewById(R.id.text_2);
		amount_value.setText(String.format(currencyFormat, mRepairWork.getAmount()));

		// Rows are appended in the order of the list from the database helper.
		mContentTable.addView(row);
	}

	@Override
	public void onUpdateView() {
		super.onUpdateView();
		updateView();
	}

	/**
	 * Reads getView(), so it must run after onCreateView.
	 */
	private void updateView() {
		if (mRecordItem != null) {
			View view = getView();
			String distanceFormat = getActivity().getResources().getString(
					R.string.distance_integer_format);
			// VAT is cardVat + cashVat, and the total is totalAmount plus both. For example,
			// 100000 + 6000 + 4000 = 110000. The total discount is discountPayment +
			// couponPayment.
			String currencyFormat = getActivity().getResources().getString(
					R.string.currency_format);

			mContentTable = (ViewGroup) view.findViewById(R.id.content);
			// Cleared first so that repeated refreshes from onResume and onUpdateView don't stack
			// duplicate work rows.
			mContentTable.removeAllViews();


			((TextView) view.findViewById(R.id.datetime).findViewById(
					R.id.text_2)).setText(mRecordItem.getCreatedDate());
			((TextView) view.findViewById(R.id.on_repair_distance).findViewById(
					R.id.text_2)).setText(String.format(distanceFormat,
							mRecordItem.getTotalDistance()));
			((TextView) view.findViewById(R.id.on_repair_center_name)
					.findViewById(R.id.text_2)).setText(mRecordItem.getRepairShopName());
			((TextView) view.findViewById(R.id.on_repair_repair_man)
					.findViewById(R.id.text_2)).setText(mRecordItem.getWorker());
			
			((TextView) view.findViewById(R.id.on_repair_subtotal_amount).findViewById(
					R.id.text_2)).setText(String.format(currencyFormat, mRecordItem.totalAmount));
			((TextView) view.findViewById(R.id.on_repair_vat).findViewById(
					R.id.text_2)).setText(String.format(currencyFormat, mRecordItem.cardVat + mRecordItem.cashVat));
			((TextView) view.findViewById(R.id.on_repair_total_amount)
					.findViewById(R.id.text_2)).setText(String.format(currencyFormat, mRecordItem.totalAmount + mRecordItem.cardVat + mRecordItem.cashVat));
			
			((TextView) view.findViewById(R.id.on_repair_discount_amount).findViewById(
					R.id.text_2)).setText(String.format(currencyFormat, mRecordItem.discountPayment));
			((TextView) view.findViewById(R.id.on_repair_coupon_discount).findViewById(
					R.id.text_2)).setText(String.format(currencyFormat, mRecordItem.couponPayment));
			((TextView) view.findViewById(R.id.on_repair_total_discount)
					.findViewById(R.id.text_2)).setText(String.format(currencyFormat, mRecordItem.discountPayment + mRecordItem.couponPayment));
			((TextView) view.findViewById(R.id.on_repair_credit).findViewById(
					R.id.text_2)).setText(String.format(currencyFormat, mRecordItem.creditPayment));
			((TextView) view.findViewById(R.id.on_repair_payed_amount)
					.findViewById(R.id.text_2)).setText(String.format(currencyFormat,mRecordItem.totalPayment));
			
			
			((TextView) view.findViewById(R.id.word_from_repair_man)).setText(mRecordItem.remark);
			
			
			VIDSharedPreference theShared = VIDSharedPreference
					.getInstance(getActivity().getApplicationContext());

			// Work items are looked up by this record's id; each one becomes a table row.
			List<MRepairWork> list = theShared.getDBHelper().getRepairWorkList(
					mRecordItem.getId());
			
			for (int i = 0; i < list.size(); i++) {
				addRow(getActivity().getLayoutInflater(), (ViewGroup)getView(), list.get(i));				
			}

		}
	}
}
