/*
 * Shows one diagnostic trouble code record in an untitled dialog. A factory stores the MDTC, and
 * onCreateView copies its date, code, part name, description and emergency flag into the layout's
 * text views. The confirm button closes the dialog.
 */
package kr.co.telvovo.viewcar.healthcheck;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MDTC;

public class HealthCheckDetail extends DialogFragment implements View.OnClickListener {
	public static final String fTAG = "Health_Check_Detail_FRAGMENT";

    private TextView checkDate = null;
    private TextView dtcCode = null;
    private TextView partName = null;
    private TextView dtcDesc = null;
    private TextView emergency = null;

	private MDTC mDTC = null;

	/**
	 * With no record set, onCreateView leaves every text view as the layout defines it.
	 */
	public static HealthCheckDetail newInstance() {
		HealthCheckDetail frag = new HealthCheckDetail();
		return frag;
	}

	/**
	 * The record is stored before any view exists, because onCreateView reads it only once, when
	 * it builds the view.
	 */
	public static HealthCheckDetail newInstance( MDTC dtc ) {
		HealthCheckDetail frag = new HealthCheckDetail();
		frag.setMDTC( dtc );
		return frag;
	}

	private void setMDTC( MDTC dtc ) {
		this.mDTC = dtc;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the dialog title bar, and theme 0 keeps the default theme.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.healthcheck_detail, container, false);

		// The listener is attached even without a record, so the dialog can always be closed.
		view.findViewById(R.id.btn_confirm).setOnClickListener(this);

        if(mDTC != null) {
            checkDate = (TextView) view.findViewById(R.id.dtc_check_date);
            checkDate.setText( mDTC.getCheck_date() );

            dtcCode = (TextView) view.findViewById(R.id.dtc_code);
            dtcCode.setText(mDTC.getDtc_code());

            partName = (TextView) view.findViewById(R.id.part_name);
            partName.setText(mDTC.getPart_name());

            dtcDesc = (TextView) view.findViewById(R.id.dtc_desc);
            dtcDesc.setText(mDTC.getDtc_desc());

            emergency = (TextView) view.findViewById(R.id.emergency);
            String sEmergency = "긴급";
            // An emergency value of 0 clears the label, and any other value, such as 1, shows the
            // fixed text.
            if( mDTC.getEmergency() == 0 ){
                sEmergency = "";
            }
            emergency.setText(sEmergency);
        }

		return view;
	}

	@Override
	public void onClick(View v) {
        this.dismiss();
	}
}
