/*
 * Shows one drawable in a title-less dialog and closes it as soon as the image is tapped.
 * newInstance(int) sets the resource id on the field and also stores it in the fragment arguments.
 * onCreate reads the id back from those arguments, and onCreateView applies it as the image view's
 * background. fTAG is a public tag string for callers.
 */
package kr.co.telvovo.viewcar.suz.corp.setup;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.co.telvovo.viewcar.R;

public class SetupVehicleImageView extends DialogFragment implements View.OnClickListener {

    public static final String fTAG = "SETUP_VEHICLE_IMAGE_VIEW_FRAGMENT";

    private static final String ARG_IMAGE_ID = "imageID";

    /**
     * Also kept in the fragment arguments, so a recreated dialog gets it back. newInstance() with
     * no id leaves it 0, and a background resource of 0 shows no image.
     */
    private int imageID;

    public static SetupVehicleImageView newInstance(){
        return new SetupVehicleImageView();
    }

    public static SetupVehicleImageView newInstance(int imageID){
        SetupVehicleImageView setupVehicleImageView = new SetupVehicleImageView();
        setupVehicleImageView.setImageID(imageID);
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_ID, imageID);
        setupVehicleImageView.setArguments(args);
        return setupVehicleImageView;
    }

    private void setImageID(int imageID){
        this.imageID = imageID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The field's current value is the fallback, so arguments that lack the key leave it
            // unchanged.
            imageID = getArguments().getInt(ARG_IMAGE_ID, imageID);
        }

        int style = DialogFragment.STYLE_NO_TITLE, theme = DialogFragment.STYLE_NORMAL;

        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setup_vehicle_image_view, container, false);
        // The id is applied as a background, not an image source, so the drawable is drawn to the
        // view's bounds.
        view.findViewById(R.id.image_view).setBackgroundResource(imageID);
        view.findViewById(R.id.image_view).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // A tap on the image closes the dialog.
        dismiss();
    }
}
