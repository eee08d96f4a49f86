/*
 * Shows one drawable as a full-view, untitled dialog and closes it when the image is tapped. The
 * drawable id is put both in a field and in the arguments bundle, so the dialog still shows it
 * after the system recreates it.
 */
package kr.co.telvovo.viewcar.suz.ind.setup;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.co.telvovo.viewcar.R;

public class SetupVehicleImageView   extends DialogFragment implements View.OnClickListener {

    public static final String fTAG = "SETUP_VEHICLE_IMAGE_VIEW_FRAGMENT";

    private static final String ARG_IMAGE_ID = "imageID";

    /**
     * This is restored from the arguments bundle when the system recreates the dialog.
     */
    private int imageID;

    /**
     * Sets no image id, so the field stays 0 and onCreateView calls setBackgroundResource(0),
     * which leaves the view without a background.
     */
    public static SetupVehicleImageView newInstance() {
        return new SetupVehicleImageView();
    }

    public static SetupVehicleImageView newInstance(int imageID) {

        SetupVehicleImageView setupVehicleImageView = new SetupVehicleImageView();

        setupVehicleImageView.setImageID(imageID);
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_ID, imageID);
        setupVehicleImageView.setArguments(args);

        return setupVehicleImageView;
    }

    private void setImageID(int imageID) {
        this.imageID = imageID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The current field value is the fallback when the bundle has no id, such as after the
            // no-argument factory.
            imageID = getArguments().getInt(ARG_IMAGE_ID, imageID);
        }
        // A theme of 0 lets the style choose the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View  view = inflater.inflate(R.layout.setup_vehicle_image_view, container, false);
        view.findViewById(R.id.image_view).setBackgroundResource(imageID);
        view.findViewById(R.id.image_view).setOnClickListener(this);

        return view;
    }

    /**
     * Any tap on the image closes the dialog.
     */
    @Override
    public void onClick(View view) {
        dismiss();
    }
}
