/*
 * Fragment that lists downloaded black box videos as tappable rows and, when a download has been
 * requested, pulls the newest recording from the device in the background. onCreateView builds the
 * list from .avi files in /mnt/sdcard/viewcar/video and stores this fragment and a progress dialog
 * in static fields. onResume starts a worker thread when DInfoQueProc.bStartDownload is set and no
 * download is already running. The worker writes the queued driving data as a .smi file, downloads
 * the video through BlackBoxFileProc, then posts back to the UI thread to rebuild the list.
 * Tapping a row opens VideoPlayer with that file's full path.
 */
package kr.co.telvovo.viewcar.blackbox;

import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;
import kr.co.telvovo.viewcar.viewnavigator.FragmentNavigatorChild;

public class BlackBoxMain extends FragmentNavigatorChild 
implements View.OnClickListener {

	/**
	 * Pairs a video file name with the .smi subtitle name derived from it.
	 */
	class VideoFile {
		public String obdFile;
		public String videoFile;
	};
	public static final String fTAG = "BLACKBOX_MAIN";
	
	private ViewGroup mContentTable;
	VideoView myVideoView = null;
	MediaController mediaController;
	AudioManager audio;
	String unStringUrl = "rtsp://192.168.100.3:8556/PSIA/Streaming/channels/2?videoCodecType=H.264";
	List<VideoFile> mVideoFileList = null;
    
	MVehicleInfo mInfo;
    MVIDevice mDevice;
    private View mMainView;
    BlackBoxFileProc cBlackBoxproc  = new BlackBoxFileProc();
    
	public static BlackBoxMain newInstance() {
    	BlackBoxMain b = new BlackBoxMain();
        return b;
    }
	/**
	 * Set in onCreateView and read by the worker thread to reach the activity, so a download must
	 * not start before the view exists.
	 */
	static BlackBoxMain me;
	static CustomProgressDialog progDailog=null;
	/**
	 * Set before the worker starts and cleared after fileProc returns; volatile so the UI thread's
	 * check in onResume sees the worker's write.
	 */
	private static volatile boolean bDownloadRunning = false;
	
	// Downloads the newest black box video and writes the queued driving info next to it as a subtitle file
	void fileProc()
	{
		try {
        	// fileProc runs on the worker thread, so every dialog and view call is posted with
        	// runOnUiThread.
        	me.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                            if(progDailog!=null)
                                    progDailog.show();
                    }
            });
            cBlackBoxproc.getconnect();
        	String sFileSrcPath = cBlackBoxproc.getLastestFilePath();
        	// Only paths longer than 10 characters continue to the subtitle and download steps.
        	if(sFileSrcPath!=null && sFileSrcPath.length()>10) {
        		// Keeps the last path segment as the local name;
        		// "/media/drive/infinity/d1/clip01.avi" gives "clip01.avi".
        		String sFileTargetName = sFileSrcPath.substring(sFileSrcPath.lastIndexOf("/")+1,sFileSrcPath.length());
        		// toSMIString empties the shared queue, so the subtitle covers the data buffered
        		// up to this moment.
        		String smiContent=DInfoQueProc.toSMIString();
        		String smiFile=sFileTargetName;
        		// replace changes every occurrence, so "clip01.AVI" becomes "clip01.smi".
        		smiFile = smiFile.replace("avi","smi");
        		smiFile = smiFile.replace("AVI","smi");
        		// Written to the same folder that saveFile uses, before the video itself is
        		// fetched.
        		FileOutputStream fOut = new FileOutputStream("/mnt/sdcard/viewcar/video/" + smiFile);
        		try {
        			fOut.write(smiContent.getBytes());
        		} finally {
        			fOut.close();
        		}
            	
            	// No handler is passed; progress is shown only by the dialog opened above.
            	cBlackBoxproc.saveFile(sFileSrcPath, sFileTargetName, null);        		
            	cBlackBoxproc.resetBlackBox(50000);
            	// After a successful download, the list is rebuilt from disk so the new file
            	// appears.
            	me.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                            if(progDailog!=null) {
                                    progDailog.hide();
                                    loadVideoFileList();
                        		    updateViewData();                                    
                            }
                    }
            });
        	}
            

		} catch (IOException e) {
			// Any IOException from connecting, listing, writing the subtitle or retrieving ends
			// here: the dialog is hidden and a toast is shown.
			e.printStackTrace();
			me.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                            if(progDailog!=null)
                                    progDailog.hide();
                            Toast.makeText(me.getActivity(), "Download failed", Toast.LENGTH_SHORT).show();
                    }
            });
		}
        
	}
	/**
	 * Runs fileProc on a new thread. Afterwards it clears DInfoQueProc.bStartDownload so insertQue
	 * accepts data again, and clears bDownloadRunning so a later onResume can start another
	 * download.
	 */
	public void onCrashDetection()
	{
		bDownloadRunning = true;
		new Thread(new Runnable() {
            public void run() {
            	fileProc();
            	DInfoQueProc.bStartDownload=false;
            	bDownloadRunning = false;
    		}
    	}) 
    	{

    	}.start();
		
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		// Passing null makes setSelectedVehicle use getView(), which is available by onResume.
		setSelectedVehicle(null);
		// Starts a download only if one was requested and none is in progress, so repeated resumes
		// do not start parallel transfers.
		if(DInfoQueProc.bStartDownload==true && !bDownloadRunning) {
			onCrashDetection();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)	{
		mMainView = inflater.inflate(R.layout.blackbox_main, container, false);
		mMainView.findViewById(R.id.select_vehicle).setOnClickListener(this);
		mContentTable = (ViewGroup) mMainView.findViewById(R.id.content);
		me = this;
		Resources res = me.getActivity().getResources();
		// A new dialog is created on each onCreateView and replaces the static one used by the
		// worker thread.
		progDailog  = new CustomProgressDialog(me.getActivity(), res.getString(R.string.vehicle_prefer_add_inprogress));
		loadVideoFileList();
        updateViewData();
		return mMainView;
	}
	/**
	 * Creates the video folder if needed, then rebuilds mVideoFileList from scratch. Only names
	 * ending in lowercase ".avi" are kept, in the order File.list returns them. A null listing
	 * leaves the list empty.
	 */
	void loadVideoFileList() {
		File dirs = new File("/mnt/sdcard/viewcar/video");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        mVideoFileList = new ArrayList<VideoFile>();
        String vv[] = dirs.list();
        if(vv!=null)
        	for(int ii=0;ii<vv.length;ii++) {
        		if(vv[ii].endsWith(".avi")) {
        			VideoFile v = new VideoFile();
        			v.videoFile = vv[ii];
        			v.obdFile = vv[ii].replace(".avi", ".smi");
        			mVideoFileList.add(v);
        		}
            System.out.println(vv[ii]);
        }
		
	}

	/**
	 * Add a clickable row for one video file to the video list view
	 */
	private void addRow(final LayoutInflater inflater, ViewGroup parent, final String dateTime, final String FileName, int index) {
		
		// The list container is looked up again on each call. The row's tag holds its index in
		// mVideoFileList, and onClick uses it.
		mContentTable = (ViewGroup) mMainView.findViewById(R.id.video_list);
		
		View row;
		row = inflater.inflate(R.layout.view_table_row_t_t_t_t, mContentTable, false);
		((TextView) row.findViewById(R.id.text_1)).setText(dateTime);
		row.setBackgroundResource(R.drawable.table_gray_middle);
	       
        row.setTag(R.id.table_row, index);
        row.setOnClickListener(this);
        mContentTable.addView(row);
	}
	
	
	/**
	 * Update the video list view with the current mVideoFileList data
	 */
	private void updateViewData() {
		
		
		// Clears the old rows before adding new ones, so repeated calls do not duplicate entries.
		// When the list is empty, a single "no record" row is added with no tag or click listener.
		mContentTable = (ViewGroup) mMainView.findViewById(R.id.video_list);
		
		if(mContentTable != null)
		{
			mContentTable.removeAllViews();
		}
		ViewGroup parent = (ViewGroup)getView();
		if(mVideoFileList!=null && mVideoFileList.size()>0)
		{
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// Add one row per record.
			for (int ii = 0; ii < mVideoFileList.size(); ++ii)
			{
				VideoFile record = mVideoFileList.get(ii);
				String fileName = record.videoFile;
				addRow(inflater, parent, fileName, fileName, ii);				
			}
		}
		else
		{

			View row = getActivity().getLayoutInflater().inflate(R.layout.v2_view_table_row_t, mContentTable, false);
            ((TextView) row.findViewById(R.id.text_1)).setText(getResources().getString(R.string.no_blackbox_record));
            mContentTable.addView(row);
		}
	}
	
	private void removeMapView() {
		// Detaches the video view from its parent and drops the reference; it does nothing when
		// there is no view or it is not attached.
		if(myVideoView != null && myVideoView.getParent() != null) {
		    ((ViewGroup)myVideoView.getParent()).removeView(myVideoView);
		    myVideoView = null;
	    }
	}
	
	private void createMediaPlayerView()
	{
	}                	

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
        case R.id.select_vehicle:
        	Log.d("black","select_vehicle");
            break;
        case R.id.table_row: {
	        // Row indices match mVideoFileList only because updateViewData always runs right after
	        // loadVideoFileList.
	        Integer index = (Integer)v.getTag(R.id.table_row);
	        VideoFile vF = mVideoFileList.get(index);
	        String svideFile = vF.videoFile;
	        // VideoPlayer receives the absolute local path in the "FilePath" extra.
	        svideFile = "/mnt/sdcard/viewcar/video/" + svideFile;
	        Intent intent = new Intent(this.getActivity(), VideoPlayer.class);
            intent.putExtra("FilePath", svideFile);
            startActivity(intent);
        }
        break;
        }
	}

    private void setSelectedVehicle(View view)
    {
        // Reads the selected vehicle from shared preferences. The label shows "plate | model" when
        // one exists and is cleared otherwise.
        mInfo = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getSelectedVehicleInfo();
        if(view == null)
        {
            view = getView();
        }
        TextView selectedVehicleTextView = (TextView)view.findViewById(R.id.select_vehicle);


        if(view != null && mInfo != null)
        {
           mDevice = VIDSharedPreference.getInstance(getActivity().getApplicationContext()).getVIDeviceByVehicleID(mInfo.id);
            selectedVehicleTextView.setText(mInfo.getPlatename() + " | " + mInfo.getModelname());
        }

        else
		{
			selectedVehicleTextView.setText("");
		}
    }    
}
