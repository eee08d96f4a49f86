/*
 * Shows a searchable, paged list of usage-guide items that are fetched through OnceMQTTComms on
 * background threads. onCreate sets up the list with a "more" footer row and, if the network is
 * usable, calls updateListData to load the total count and the first page. Worker threads append
 * each fetched page to mUsageGuideArray, then signal handler, which on the UI thread hands a
 * cloned snapshot to the adapter and refreshes it. Tapping the footer advances mCurrentPage and
 * calls updateMoreData, and pressing Enter in the search field resets paging and reloads. The list
 * and the paging counters are shared between the worker threads and the UI thread, and mListLock
 * guards changes to the list.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import kr.co.telvovo.server.OnceMQTTComms;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.R;
import kr.co.telvovo.viewcar.model.MHomepageFAQItem;
import kr.co.telvovo.viewcar.tools.CustomProgressDialog;
import kr.co.telvovo.viewcar.tools.GoogleAnalyticsApplication;
import kr.co.telvovo.viewcar.tools.Tools;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class V2Guide extends FragmentActivity implements View.OnKeyListener
{
  private final String TAG = "V2Guide";
  /**
   * Page size for each request, so page n starts at offset n * 5.
   */
  private final int AVERAGE_ROW = 5;
  private OnceMQTTComms mWebHandler;
  /**
   * Offset passed to getAppUsageGuide for the next page; the adapter also uses it as its row count
   * while it has no items.
   */
  private int mCurrent = 0;
  /**
   * Zero-based page index; a footer tap increments it and a failed page load decrements it.
   */
  private int mCurrentPage = 0;
  /**
   * A value of -1 means the total is unknown; footer taps load nothing until a count greater than
   * the loaded size arrives.
   */
  private int mTotalSize = -1;
  /**
   * Compared with the clicked row id in onItemClickListener; regular rows report 0 from getItemId,
   * so only the footer can match.
   */
  private final int MORE_CODE = -1;
  private ListView mListView = null;
  
  private CustomProgressDialog mProgressDialog;
  private UsageGuideListRow mUsageGuideListRow;
  private ArrayList<MHomepageFAQItem> mUsageGuideArray = null;
  /**
   * Guards appends, clears and clones of mUsageGuideArray, which happen on both worker threads and
   * the UI thread.
   */
  private final Object mListLock = new Object();
  
  private EditText editSearchKeyword;
  private int offset;
  private String searchString;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.v2_suz_guide);    
    mProgressDialog = new CustomProgressDialog(this);
    mListView = (ListView) findViewById(R.id.notice_list);
    View footerView = getLayoutInflater().inflate(R.layout.suz_notice_list_footer, null);
    // The footer is added before setAdapter, and its row is what triggers loading the next page.
    mListView.addFooterView(footerView, Integer.valueOf(MORE_CODE), true);
    
    // mUsageGuideArray is still null here, so the adapter starts without items; setCount(0, 0)
    // returns false and real items arrive later through setItems.
    mUsageGuideListRow = new UsageGuideListRow(getApplicationContext(), mUsageGuideArray); 
    mUsageGuideListRow.setCount(mCurrentPage, mCurrent);
    mListView.setAdapter(mUsageGuideListRow);
    mListView.setOnItemClickListener(onItemClickListener);
    // The adapter never receives this list itself, only clones of it made in handler.
    mUsageGuideArray = new ArrayList<MHomepageFAQItem>();
	mWebHandler = new OnceMQTTComms(getApplicationContext());
	editSearchKeyword = (EditText)findViewById(R.id.edit_search_keyword);
	editSearchKeyword.setOnKeyListener(this);
	
	// Without a network nothing is fetched, so mTotalSize stays -1 and footer taps do nothing
	// until a search succeeds.
	if( mWebHandler.isUsableNetwork(getApplicationContext()) )
	{
		updateListData();		
	}
	else
	{
		runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				Toast toast = Toast.makeText(getApplicationContext(), R.string.cant_use_data_network, Toast.LENGTH_LONG);
				toast.show();
			}
		});		
	}
  }
  
  @Override
  protected void onResume( )
  {
    super.onResume( );
    
    // Google Analytics
    String screenName = this.getClass().getName();
	// The cast requires the application class to be GoogleAnalyticsApplication; a screen view
	// named by the full class name is sent on each resume.
	GoogleAnalyticsApplication application = ( GoogleAnalyticsApplication )getApplication( );
	Tracker mTracker = application.getDefaultTracker( );
	mTracker.setScreenName( screenName );
	mTracker.send(new HitBuilders.ScreenViewBuilder().build( ));
  }
  
  /**
   * Fetches the total count and then the first page at offset 0, retrying once at mCurrent if the
   * first request returns null.
   */
  private void updateListData()
  {
	showDialogPrgoress();
	Thread mThread = new Thread( new Runnable( )
	{
	  @Override
	  public void run()
	  {
		try
		{
		  mTotalSize = mWebHandler.getCountOfAppUsageGuide();
		  List<MHomepageFAQItem> data = mWebHandler.getAppUsageGuide( searchString, 0, AVERAGE_ROW);
		  
		  if( data != null )
		  {
			// The merge appends in place and returns the same list object.
			mUsageGuideArray = mergeArrayList( mUsageGuideArray, data );
		  }
		  else
		  {
			data = mWebHandler.getAppUsageGuide( searchString, mCurrent, AVERAGE_ROW );
			if( data != null )
			{
			  mUsageGuideArray = mergeArrayList( mUsageGuideArray, data );
			}
		  }        
		  
          // From here mUsageGuideArray holds the merged list, which is left as it was when both
          // fetches returned null.
          runOnUiThread( new Runnable( )
          {
            @Override
            public void run()
            {
              dismissDialogProgress();
            }
          });
          
          Log.d( TAG, "send message" );
          // Sent from the worker thread; handler processes it on the UI thread, where the adapter
          // can be touched.
          handler.sendEmptyMessage( 0 );
		} 
		catch ( IOException e )
		{
		  // On IOException only the dialog is closed, and no refresh message is sent.
		  e.printStackTrace();
          runOnUiThread( new Runnable( )
          {
            @Override
            public void run()
            {
              dismissDialogProgress();
            }
          });
		} 
		catch ( MqttPersistenceException e )
		{
          e.printStackTrace();
          // Closes the dialog, shows a toast and refreshes the list with whatever was merged
          // before the failure.
          notifyLoadFailed();
		} 
		catch ( MqttException e )
		{
          e.printStackTrace();
          notifyLoadFailed();
		}
	  }
	});
	mThread.start();
  }
  
  /**
   * Loads the page at mCurrent, retries once, and rolls mCurrentPage back if both attempts return
   * null. For example, if page 1 (offset 5) fails, the page index returns to 0, so the next footer
   * tap asks for offset 5 again.
   */
  private void updateMoreData()
  {
	showDialogPrgoress();
	Thread mThread = new Thread( new Runnable( )
	{
	  @Override
	  public void run()
	  {
		try
		{
	      List<MHomepageFAQItem> data = mWebHandler.getAppUsageGuide( searchString, mCurrent, AVERAGE_ROW );
	      if( data != null )
	      {
	        mUsageGuideArray = mergeArrayList( mUsageGuideArray, data );
	      }
		  else
		  {
		     data = mWebHandler.getAppUsageGuide( searchString, mCurrent, AVERAGE_ROW );
		     if( data != null )
		     {
		        mUsageGuideArray = mergeArrayList( mUsageGuideArray, data );
		     }
			 else
			 {
			   if( mCurrentPage != 0 )
			   {
				 --mCurrentPage;
			   }
			 } 
	      }        
	      
		  runOnUiThread(new Runnable()
		  { 
		    @Override
		    public void run()
		    {
			  // handleMessage never reads the message code, so 1 refreshes the list exactly as 0
			  // does.
			  handler.sendEmptyMessage( 1 );
		      dismissDialogProgress();
		    }
		  });
		} 
		catch ( IOException e )
		{
		  e.printStackTrace();
		  runOnUiThread(new Runnable()
		  { 
		    @Override
		    public void run()
		    {
			  dismissDialogProgress();		
		    }
		  });
		} 
		catch ( MqttPersistenceException e )
		{
          e.printStackTrace();
          if( mCurrentPage != 0 )
            --mCurrentPage;
          notifyLoadFailed();
		} 
		catch ( MqttException e )
		{
          e.printStackTrace();
          if( mCurrentPage != 0 )
            --mCurrentPage;
          notifyLoadFailed();
		}
	  }
	});
	mThread.start();
  }
  
  private void showDialogPrgoress()
  {
    mProgressDialog.setTitle( R.string.config_main_guide );
    mProgressDialog.setMessageText( getString( R.string.config_main_updating_items ));
    mProgressDialog.setIndeterminate( true );
    // Cancelling only closes the dialog; the worker thread keeps running and still posts its
    // result.
    mProgressDialog.setCancelable( true );
    mProgressDialog.show( );
  }
  
  private void dismissDialogProgress()
  {
    if( mProgressDialog != null ) 
      mProgressDialog.dismiss( );
  }
  
  private void notifyLoadFailed()
  {
    runOnUiThread( new Runnable( )
    {
      @Override
      public void run()
      {
        dismissDialogProgress();
        Toast.makeText( getApplicationContext(), R.string.cant_use_data_network, Toast.LENGTH_LONG ).show();
        handler.sendEmptyMessage( 0 );
      }
    });
  }
  
  private Handler handler = new Handler()
  {
    @Override
    public void handleMessage( Message msg )
    {
      if( mUsageGuideArray != null )
      {
        synchronized( mListLock )
        {
          // The shallow clone is taken under the lock, so the adapter keeps a snapshot that later
          // appends from worker threads do not change.
          mUsageGuideListRow.setItems( (ArrayList<MHomepageFAQItem>)mUsageGuideArray.clone( ) );
        }
        mUsageGuideListRow.notifyDataSetChanged( );
      }
      
      mListView.setOnItemClickListener( onItemClickListener );
    }
  };
  
  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id )
    {
      if( id == MORE_CODE ) 
      {
    	if( mUsageGuideArray == null )
    	{
    	  updateMoreData();
    	}
    	else if( mTotalSize > mUsageGuideArray.size( ) )
    	{
    	  // 다음 갯수가 필요한 경우
    	  if( mUsageGuideArray.size() != 0 )
    	  {
      	    // When the list is empty the page index is not advanced, so the load repeats at the
      	    // current offset.
      	    LogMgt.debug( "mTotalSize", " " + mCurrentPage + "   " + offset + "  " + mCurrent );
      		++mCurrentPage;
      		offset = 0;
      		// For example, mCurrentPage 2 gives offset 10, which becomes mCurrent for
      		// updateMoreData.
      		offset  = mCurrentPage * AVERAGE_ROW;
      		mCurrent = offset;
      	    LogMgt.debug( "mTotalSize", " " + mCurrentPage + "   " + offset + "  " + mCurrent );
      	  }
      	  updateMoreData();
    	}
      }
    }
  };
  
  /**
   * Appends newData to oldData under mListLock and returns oldData itself. It returns null if
   * either argument is null, and the callers store that result back into mUsageGuideArray.
   */
  private ArrayList<MHomepageFAQItem> mergeArrayList( ArrayList<MHomepageFAQItem> oldData, List<MHomepageFAQItem> newData )
  {
	ArrayList<MHomepageFAQItem> data = null;
	
	if( oldData != null && newData != null )
	{
	  synchronized( mListLock )
	  {
	    for( int i = 0; i < newData.size(); i++ )
	      oldData.add( newData.get(i) );
	  }
	  
	  data = oldData;
	}
	
	return data;
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent event)
  {
    // Reacts only to the key-down of Enter, so one press starts one search. Returning false lets
    // the EditText still handle the key, which is why line breaks are stripped from the keyword.
    if( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN )
    {
      String keyword = editSearchKeyword.getText().toString();
      keyword = keyword.replace("\r", ""); 
      keyword = keyword.replace("\n", ""); 
      search( keyword );
    }
    return false;
  }

  /**
   * Resets the offset, the page and the total to their initial values and clears the same list
   * object in place, so worker merges keep appending to it, then reloads from offset 0.
   */
  private void search( String searchKeyword )
  {
    mCurrent = 0;
    mCurrentPage = 0;
    mTotalSize = -1;
    searchString = searchKeyword;
    if( mUsageGuideArray == null )
       mUsageGuideArray = new ArrayList<MHomepageFAQItem>();
    else
    {
       synchronized( mListLock )
       {
          mUsageGuideArray.clear();
       }
    }
	updateListData();
  }
  
  /**
   * An inner class, so getCount can fall back to the activity's mCurrent.
   */
  public class UsageGuideListRow extends BaseAdapter
  {
    Context mContext;
    ArrayList<MHomepageFAQItem> mItems;
    LayoutInflater mInflater;
    int m_mCount;
    
    public UsageGuideListRow(Context context, ArrayList<MHomepageFAQItem> items)
    {
      mContext = context;
      mItems = items;
    }
    
    /**
     * Stores the product when both arguments are nonzero, for example page 2 and size 5 give 10;
     * it returns false and leaves the count unchanged otherwise.
     */
    public boolean setCount(int nPage, int nNp)
    {
      if(nPage == 0 || nNp == 0) return false;
      m_mCount = nPage * nNp;
      
      return true;
    }
    
    /**
     * A null argument is ignored and the previous items are kept.
     */
    public void setItems( ArrayList<MHomepageFAQItem> data )
    {
      if( data != null )
      {
    	mItems = data;
      }
    }
    
    @Override
    public int getCount()
    {
      if( mItems != null )
        return mItems.size();
      
      // Without items the count is mCurrent, and each such row gets a null item, so getView
      // returns an unfilled row.
      return mCurrent;
    }
    
    @Override
    public Object getItem(int position)
    {
      MHomepageFAQItem item = null;
      
      if( mItems != null )
        item = mItems.get(position);
      
      return item;
    }
    
    @Override
    public long getItemId(int position)
    {
      // Every row reports id 0, which keeps regular rows from matching MORE_CODE.
      return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      MHomepageFAQItem item = null;
      
      if( mItems != null )
        item = mItems.get(position);
      
      LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
      // Recycled rows are reused, but visibility and the button icon are reset below, so every
      // bound row starts folded.
      if( convertView == null )
      {
        convertView = mInflater.inflate( R.layout.v2_suz_notice_list_row, null);
      }
      
      if( item != null )
      {
        final TextView titleText = (TextView) convertView.findViewById( R.id.notice_list_row_text );
        TextView dateText = (TextView) convertView.findViewById( R.id.notice_list_row_date );
        final TextView contentText = (TextView) convertView.findViewById( R.id.notice_list_row_context );
        // The date is hidden, although its text is still filled in below.
        dateText.setVisibility( View.GONE );
        contentText.setVisibility( View.GONE );
        
        String title = "";
        try
        {
      	  // URL-decodes the text, turning '+' into a space and %XX sequences into UTF-8
      	  // characters; if decoding fails, the empty string stays.
      	  title = URLDecoder.decode( item.getTitle(), "UTF-8" );
        } 
        catch ( UnsupportedEncodingException e )
        {
          e.printStackTrace();
        }
        
        String contents = "";
        try
        {
          contents = URLDecoder.decode( item.getContents(), "UTF-8" );
        } 
        catch ( UnsupportedEncodingException e )
        {
          e.printStackTrace();
        }
      	titleText.setText( title );
      	// The contents are rendered as HTML markup.
      	contentText.setText( Html.fromHtml( contents ) );
      	dateText.setText( Tools.getMonthDay( item.regDate ) );
      	
      	View button = convertView.findViewById( R.id.button_open );
      	button.setBackgroundResource( R.drawable.v2_button_fold_open );
		// A new listener is attached at each bind and captures this row's contentText, toggling it
		// between GONE and VISIBLE and swapping the icon to match.
		button.setOnClickListener( new View.OnClickListener( )
		{
		  @Override
		  public void onClick(View clickedView)
		  {
		    if( contentText.getVisibility() == View.GONE )
		    {
		      clickedView.setBackgroundResource( R.drawable.v2_button_fold_close );
		      contentText.setVisibility( View.VISIBLE );
		    }
		    else
		    {
		      clickedView.setBackgroundResource( R.drawable.v2_button_fold_open );
		      contentText.setVisibility( View.GONE );
		    }
		  }
		});
      }
      return convertView;
    }
  }
}
