/*
 * Shows a live video stream from one terminal, reached either through an online service or over
 * the LAN, with camera pan, zoom, cruise, preset and channel controls plus snapshots. onCreate
 * reads the terminal from the intent, binds OnlineService, builds the toolbars and touch handling,
 * and starts CallAsyncTask to place the call. Once the service is bound, ServiceCall carries every
 * request, and CallbackForVedio receives the invite answer and the frame buffers, which are queued
 * into the VideoView; the player is set up on the first buffer. CallAsyncTask sets CallId, DevId,
 * HKID and Channel, and the control methods and teardown read them; IsChannelChange makes the
 * callback drop frames while a channel switch is under way. The call is closed in onStop or
 * onSaveInstanceState, and the service is unbound in onDestroy.
 */
package x.Studio.UI.J;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import x.Studio.Ali.MyList;
import x.Studio.Ali.R;
import x.Studio.Core.CruiseControlType;
import x.Studio.Core.Gesture;
import x.Studio.Core.Gesture.Direction;
import x.Studio.Core.GestureDirectionChangeEvent;
import x.Studio.Core.GestureDirectionChangeEventListener;
import x.Studio.Core.IServiceCall;
import x.Studio.Core.IVedioServiceCallback;
import x.Studio.Core.OnlineService;
import x.Studio.Core.Terminal;
import x.Studio.Core.TerminalLan;

public class Video extends Activity {
    private final String tag = "Video";
    /**
     * Created in onCreate and added to the SubVedio holder; the data callback pushes frame buffers
     * into its VedioQueue.
     */
    public VideoView videoView = null;
    /**
     * Static, so it is shared by all instances; the data callback sets it back to true whenever a
     * frame arrives outside a channel switch.
     */
    public static boolean display = true;
    View viewland = null;
	/**
	 * Static so InitDecode runs at most once per process, even across new instances of this
	 * activity; later InitPlayer calls only run Init and Play.
	 */
	private static boolean ThisPlayerEncodeIsInited = false;
	/**
	 * Cap on buffered frames: once the queue holds more than 50 buffers, the data callback drops
	 * them all and waits for a buffer flagged IFrame == 2 before it queues again.
	 */
	protected final int VEDIO_QUEUE_SIZE = 50;
	
	/**
	 * Only one of these two is filled from the intent, chosen by IsOnline; UnexpectedlyStop clears
	 * it after closing the call.
	 */
	private Terminal TerminalFromList = null;
	private TerminalLan TerminalLanFromList = null;
	
	/**
	 * Returned by the service when a call is placed; a non-null value is what lets
	 * UnexpectedlyStop close the call.
	 */
	private String CallId = null;
	private String DevId = null;
	
	/**
	 * Each touch listener sets this just before it feeds the shared detector, so the direction
	 * callback knows where the swipe started: 1 for the video, 2 for the preset bar, 3 for the
	 * channel bar.
	 */
	private int iFlagForGestureListener = -1;
	
	/**
	 * Channel and HKID are copied from the terminal by CallAsyncTask, so control calls made before
	 * that send channel 0.
	 */
	private int Channel = 0;
	private int HKID = 0;
	private ProgressDialog progressDialog = null;
	private int ScreenWidth = 0;
	private int ScreenHeight = 0;
	
	/**
	 * True on screens narrower than 480 px; the bottom toolbar is then hidden and its actions move
	 * to the options menu.
	 */
	private boolean IsNeedMenu = false;
	private boolean IsShowChannelToolBar = false;
	/**
	 * While true, incoming frames are discarded; a channel switch sets it and a successful invite
	 * callback clears it.
	 */
	private boolean IsChannelChange = false;
	private boolean IsOnline = false;
	
	private RelativeLayout btnDirectionLeft;
	private RelativeLayout btnDirectionRight;
	private RelativeLayout btnDirectionUp;
	private RelativeLayout btnDirectionDown;
	private RelativeLayout btnCycleFull;
	private Dialog CloseDialog = null;

    private ImageButton btnZoomIn;
    private ImageButton btnZoomOut;
    private ImageButton btnMore;
    private ImageButton btnCapture;
    private ImageButton btnControl;
    private ImageButton btnPreposition;
    private ImageButton btnCycleHorizontal;
    private ImageButton btnCycleVertical;
	private TextView tvTerminalName;
	
	private LinearLayout ToolBarMiddleOfChannel;
	private LinearLayout ToolBarMiddleOfPreposition;
	
	private GestureDetector detector;
	
	/**
	 * False while container A is shown; a right swipe shows B and sets it, a left swipe brings A
	 * back and clears it, so repeated swipes in one direction do nothing.
	 */
	private boolean bFlagForContainerAnimOfPreposition = false;
	private boolean bFlagForContainerAnimOfChannel = false;
	
	private ViewGroup ContainerAOfPreposition;
	private ViewGroup ContainerBOfPreposition;
	
	private ViewGroup ContainerAOfChannel;
	private ViewGroup ContainerBOfChannel;
	
	   @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	    	// Every key-up is consumed, whatever the key.
	    	return true;
	    }

	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {

	        // Volume, search and home leave the switch with boo still true, so the system never
	        // handles them; only keys not listed reach the default handling.
	        boolean boo = true;
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_VOLUME_DOWN:
	            case KeyEvent.KEYCODE_VOLUME_UP:
	            case KeyEvent.KEYCODE_SEARCH:
	            case KeyEvent.KEYCODE_HOME:
	            	break;
	            case KeyEvent.KEYCODE_BACK:
	            	ShowCloseDialog();
	                break;
	            case KeyEvent.KEYCODE_MENU:
	            	super.openOptionsMenu();
	                break;
	            default:
	                boo = super.onKeyDown(keyCode, event);
	        }
	        return boo;
	    }

	private void ShowCloseDialog()
	{
		// The dialog is built once and reused, and show is skipped while it is already on screen,
		// so repeated back presses never stack dialogs.
		if(CloseDialog==null)
		{
	   			CloseDialog = new AlertDialog.Builder(this)
	   	                .setMessage(R.string.str_Close_Dialog_Content)
	   	                .setPositiveButton(R.string.str_Sure, new DialogInterface.OnClickListener() {
	   	                    public void onClick(DialogInterface dialog, int which) {
	   	                    	// Only the player is stopped here; the service call itself is
	   	                    	// closed when the activity stops, through UnexpectedlyStop.
	   	                    	videoView.Stop();
	   	                    	finish();
	   	                    }
	   	                })
	   	                .setNegativeButton(R.string.str_Cancel, new DialogInterface.OnClickListener() {
	   	                    public void onClick(DialogInterface dialog, int whichButton) {
	   	                    }
	   	                }).create();		
		}
		if(!CloseDialog.isShowing())
		{
			CloseDialog.show();
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is created before the layout exists and is attached only later, after its
        // on-screen size has been computed.
        videoView = new VideoView(getBaseContext());
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.setContentView(R.layout.d);
        tvTerminalName=(TextView)super.findViewById(R.id.Title);
        if(TerminalFromList!=null)
        {
        	TerminalFromList = null;
        }else if(TerminalLanFromList!=null)
        {
        	TerminalLanFromList = null;
        }
        try
		{
        	// A missing NetType extra counts as online.
        	IsOnline=super.getIntent().getBooleanExtra("NetType", true);
            videoView.SetLan(IsOnline);
        	if(IsOnline)
        	{
    			// A missing or wrong-type extra makes the cast or getName throw; the catch then
    			// clears both terminals, so no call is placed later and the channel bar stays
    			// hidden.
    			TerminalFromList = (Terminal)super.getIntent().getSerializableExtra(MyList.DataTransportKEY);
    			tvTerminalName.setText(TerminalFromList.getName().toString());
    			// The channel toolbar is offered only for DVR_Sub_Camera terminals online or hkdvr
    			// terminals on the LAN.
    			IsShowChannelToolBar = (TerminalFromList.Type == Terminal.TerminalType.DVR_Sub_Camera);
        	}
        	else
        	{
        		TerminalLanFromList = (TerminalLan)super.getIntent().getSerializableExtra(MyList.DataTransportKEY);
        		tvTerminalName.setText(TerminalLanFromList.Id.trim());
        		IsShowChannelToolBar = (TerminalLanFromList.Type == TerminalLan.TerminalLanType.hkdvr);
        	}
		}
        catch(Exception e1)
		{
        	TerminalFromList = null;
        	TerminalLanFromList = null;
        	IsShowChannelToolBar = false;
		}
        // Binding is asynchronous: ServiceCall stays null until onServiceConnected runs, and every
        // control method checks for that.
        bindService(new Intent(this, OnlineService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        IsNeedMenu = (dm.widthPixels<480);
        LinearLayout ToolBarBottom = (LinearLayout)super.findViewById(R.id.ToolBarBottom);
        if(!IsNeedMenu)
        {
        	ToolBarBottom.setVisibility(View.VISIBLE);
        }else
        {
        	ToolBarBottom.setVisibility(View.GONE);
        }
		// The video box is scaled from a 463 x 351 size laid out for a 480 px wide screen; for
		// example, a 720 px screen gives Coefficient 1.5 and a 694 x 526 box.
		double Coefficient = dm.widthPixels / 480.00;
		ScreenWidth = (int)(463 * Coefficient);
		ScreenHeight = (int)(351 * Coefficient);
		Gesture gestureListener = new Gesture();
        gestureListener.addDirectionChangeEventListener(new GestureDirectionChangeEventListener() {
            public void OnDirectionChange(GestureDirectionChangeEvent me) {
            	Log.i(tag, me.GetDirection().toString());
                Direction direction = me.GetDirection();
        		// Swipes on the video pan the camera with the same direction codes as the arrow
        		// buttons: Left 1, Right 2, Up 3, Down 4.
        		if(iFlagForGestureListener== 1)
        		{
        			if (direction == Direction.Left) {
                        Control(1);
                	} else if (direction == Direction.Right) {
                        Control(2);
                	} else if (direction == Direction.Up) {
                        Control(3);
                	} else if (direction == Direction.Down) {
                        Control(4);
                	}
        		}else if(iFlagForGestureListener== 2)
        		{
        			// On the preset bar, swipes only slide between its two containers; Up and Down
        			// are ignored.
        			if(direction == Direction.Left) 
                    {
                		Log.i(tag, iFlagForGestureListener + ",Left," + bFlagForContainerAnimOfPreposition );
                		if(bFlagForContainerAnimOfPreposition )
                		{
                			bFlagForContainerAnimOfPreposition  = false;
                			LeftToRight(ContainerAOfPreposition, ContainerBOfPreposition);
                		}
                	}else if (direction == Direction.Right) {
                		Log.i(tag,iFlagForGestureListener+ ",Right," + bFlagForContainerAnimOfPreposition);
                		if(!bFlagForContainerAnimOfPreposition )
                		{
                			bFlagForContainerAnimOfPreposition  = true;
                			RightToLeft(ContainerBOfPreposition, ContainerAOfPreposition);
                		}
                	
                	}
        		}else if(iFlagForGestureListener== 3)
        		{
        			if(direction == Direction.Left) 
                    {
                		Log.i(tag, iFlagForGestureListener + ",Left," + bFlagForContainerAnimOfChannel);
                		if(bFlagForContainerAnimOfChannel )
                		{
                			bFlagForContainerAnimOfChannel  = false;
                			LeftToRight(ContainerAOfChannel, ContainerBOfChannel);
                		}
                	}else if (direction == Direction.Right) {
                		Log.i(tag,iFlagForGestureListener + ",Right," + bFlagForContainerAnimOfChannel);
                		if(!bFlagForContainerAnimOfChannel )
                		{
                			bFlagForContainerAnimOfChannel  = true;
                			RightToLeft(ContainerBOfChannel, ContainerAOfChannel);
                		}
                	}
        		}
            }
        });
		// One detector serves all three touch areas, and the areas are told apart only by
		// iFlagForGestureListener.
		detector = new GestureDetector(gestureListener);
		videoView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The video returns the detector's result, so it can claim the gesture; the bar
				// listeners below return false so their buttons still receive taps.
				boolean evalue= false; 
				if (detector != null && v!=null) {
					iFlagForGestureListener = 1;
					evalue = detector.onTouchEvent(event);
				}
				return evalue;
			}
		});
		//Preposition Touch Listener
		ContainerAOfPreposition= (ViewGroup) findViewById(R.id.ContainerAOfPreposition);
		ContainerBOfPreposition= (ViewGroup) findViewById(R.id.ContainerBOfPreposition);
		
		View.OnTouchListener PrepositionOnTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (detector != null && v!=null) {
					iFlagForGestureListener = 2;
					detector.onTouchEvent(event);
				}
				return false;
			}
		};
		ToolBarMiddleOfPreposition = (LinearLayout)super.findViewById(R.id.ToolBarMiddleOfPreposition);
		ToolBarMiddleOfPreposition.setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionA)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionB)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionC)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionD)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionE)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionF)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionG)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionH)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionI)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionJ)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionK)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionL)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionM)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionN)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionO)).setOnTouchListener(PrepositionOnTouchListener);
    	((Button)findViewById(R.id.BtnPrepositionP)).setOnTouchListener(PrepositionOnTouchListener);
		//Channel Touch Listener
    	boolean IsChannelToolBarOnTouch = false;
    	// Channel swipes are wired only when the terminal reports exactly 16 channels, and only if
    	// the channel bar is offered at all.
    	if(IsOnline)
    	{
    		if(TerminalFromList!=null)
        	{
    			IsChannelToolBarOnTouch = (TerminalFromList.getChannelTotalCount() == 16);
        	}
    	}else
    	{
    		if(TerminalLanFromList!=null)
        	{
    			IsChannelToolBarOnTouch = (TerminalLanFromList.ChannelCount == 16);
        	}

    	}
		ToolBarMiddleOfChannel = (LinearLayout)super.findViewById(R.id.ToolBarMiddleOfChannel);
		if (IsShowChannelToolBar && IsChannelToolBarOnTouch) {
			ContainerAOfChannel = (ViewGroup) findViewById(R.id.ContainerAOfChannel);
			ContainerBOfChannel = (ViewGroup) findViewById(R.id.ContainerBOfChannel);
			View.OnTouchListener ChannelOnTouchListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (detector != null && v != null) {
						iFlagForGestureListener = 3;
						detector.onTouchEvent(event);
					}
					return false;
				}
			};
			ToolBarMiddleOfChannel
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelA))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelB))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelC))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelD))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelE))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelF))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelG))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelH))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelI))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelJ))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelK))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelL))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelM))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelN))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelO))
					.setOnTouchListener(ChannelOnTouchListener);
			((Button) findViewById(R.id.BtnTunnelP))
					.setOnTouchListener(ChannelOnTouchListener);
		}
		RelativeLayout ViewHold = (RelativeLayout)super.findViewById(R.id.SubVedio);
    	// ScreenWidth and ScreenHeight must already be computed here, since they fix the player's
    	// on-screen size.
    	ViewHold.addView(videoView, new ViewGroup.LayoutParams(ScreenWidth,ScreenHeight));
    	//Left
		btnDirectionLeft = (RelativeLayout)super.findViewById(R.id.BtnLeft);
		btnDirectionLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Control(1);
			}
		});
		//Right
		btnDirectionRight = (RelativeLayout)super.findViewById(R.id.BtnRight);
		btnDirectionRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Control(2);
			}
		});
		//up
		btnDirectionUp = (RelativeLayout)super.findViewById(R.id.BtnUp);
		btnDirectionUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Control(3);
			}
		});
		//Down
		btnDirectionDown = (RelativeLayout)super.findViewById(R.id.BtnDown);
		btnDirectionDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Control(4);
			}
		});
		//btnCycleFull
		btnCycleFull = (RelativeLayout)super.findViewById(R.id.BtnReset);
		btnCycleFull.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Cycle(CruiseControlType.Full);
			}
		});
		//ZoomIn
		btnZoomIn = (ImageButton)super.findViewById(R.id.BtnZoomIn);
		btnZoomIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Focal code 1 zooms in and 0 zooms out.
				Focal(1);
			}
		});
		//ZoomOut
		btnZoomOut = (ImageButton)super.findViewById(R.id.BtnZoomOut);
		btnZoomOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Focal(0);
			}
		});
		btnMore = (ImageButton)super.findViewById(R.id.BtnMore);
		btnMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ToolBar(2);
			}
		});
		btnCapture = (ImageButton)super.findViewById(R.id.BtnScreenshots);
		btnCapture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Capture();
			}
		});
		btnControl = (ImageButton)super.findViewById(R.id.BtnControl);
		btnControl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ToolBar(1);
			}
		});
		btnPreposition = (ImageButton)super.findViewById(R.id.BtnPreposition);
		btnPreposition.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ToolBar(3);
			}
		});
		
		// ToolBar does nothing unless all three middle bars have been found, so this has to come
		// after ToolBarMiddleOfPreposition and ToolBarMiddleOfChannel are looked up.
		if(IsShowChannelToolBar)
		{
			ToolBar(2);
		}else
		{
			ToolBar(1);
		}
		btnCycleVertical = (ImageButton)super.findViewById(R.id.BtnCycleVertical);
		btnCycleVertical.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Cycle(CruiseControlType.Vertically);
			}
		});
		btnCycleHorizontal = (ImageButton)super.findViewById(R.id.BtnCycleHorizontal);
		btnCycleHorizontal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Cycle(CruiseControlType.Horizontally);
			}
		});
		// Pressing back on the progress dialog opens the close dialog and returns true, so back
		// never cancels it despite setCancelable(true).
		if(progressDialog==null)
		{
			progressDialog = ProgressDialog.show(this,"", super.getResources().getString(R.string.str_Vedio_Calling));
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_BACK)
					{
						ShowCloseDialog();
					}
					return true;
				}
			   });
		}
		// Started with no argument, so the task places a new call without first closing an earlier
		// one.
		cat = new CallAsyncTask();
		cat.execute();
    }
	
    public void SubDvrChanelClickListener(View target) {
		try {
			Button myButton = (Button) target;
			if (myButton != null) {
				Log.i(tag,"New Chanel:" + myButton.getText().toString());
				// The button label is the channel number: a button labelled "3" switches to
				// channel 3, and a label that isn't a number throws, which is only printed.
				int Channel = Integer.parseInt(myButton.getText().toString());
                	DVRSubCameraChannelChange(Channel);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
  
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {
		// When IsNeedMenu is false, no items are inflated and the menu stays empty.
		boolean evalue = true; 
		if(IsNeedMenu)
		{
    	  MenuInflater menuInflater = getMenuInflater();  
          menuInflater.inflate(R.menu.b, menu);
          evalue = super.onCreateOptionsMenu(menu);
		}
          return evalue;
    }
    
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {  
        	case R.id.menu_item_more:
        		ToolBar(2);
        		break;
        	case R.id.menu_item_screenshots:
        		Capture();
        		break;
        	case R.id.menu_item_control:
        		ToolBar(1);
        		break;
        	default:  
        		break;  
    	}  
    	// Items handled above still go on to the superclass, and its result is returned.
    	return super.onOptionsItemSelected(item);  
    }
    
	private void Capture()
	{
        	// A null bitmap means nothing is saved and no message is shown.
        	Bitmap VedioBitmap = videoView.GetVideoCaptureBitmap();
        	if(VedioBitmap!=null)
        	{
            		// The PNG is encoded and written inside runOnUiThread, so the work runs on the
            		// UI thread, which the toasts need anyway.
            		runOnUiThread(new Runnable() {
           			public void run() {
           			FileOutputStream fos = null;
           			try {
           				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
                		{
							File dir = new File(CaptureFilePath);
							if(!dir.exists())
							{
								dir.mkdirs();
							}
							// The name has one-second resolution and uses periods in the time, as
							// in x.Capture.yyyy-MM-dd HH.mm.ss.png; two captures in the same
							// second write the same file, and the later one replaces the earlier.
							String fileName ="x.Capture." + new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(new Date());
							File dir1 = new File(CaptureFilePath + fileName + ".png");
                    		fos = new FileOutputStream(dir1);
				 if (VedioBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        fos.flush();
                        fos.close();
                        Toast.makeText(Video.this, R.string.str_Player_Capture_Seccess, Toast.LENGTH_SHORT).show();
                } else 
                {
                       Toast.makeText(Video.this, R.string.str_Player_Capture_Error, Toast.LENGTH_SHORT).show();
                }
            } else 
            {
            	Toast.makeText(Video.this, R.string.str_No_SdCard, Toast.LENGTH_SHORT).show();
            }
        } catch (FileNotFoundException e) {
        	Toast.makeText(Video.this, R.string.str_Player_Capture_Error, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
        	Toast.makeText(Video.this, R.string.str_Player_Capture_Error, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        	Toast.makeText(Video.this, R.string.str_Player_Capture_Error, Toast.LENGTH_SHORT).show();
        } finally {
        	// On success the stream is already closed; closing a FileOutputStream a second time
        	// has no effect.
        	if (fos != null) {
        		try {
        			fos.close();
        		} catch (IOException e) {
        		}
        	}
        	System.gc();
        }
    }
});
        }
	}
    
    /**
     * A fixed absolute path, used only when external storage reports MEDIA_MOUNTED.
     */
    private final String CaptureFilePath = "/sdcard/snapshot/";
    
	/**
	 * Valid channels run from 1 to the terminal's channel count; values outside that range return
	 * silently, for example 17 on a 16-channel terminal.
	 */
	private void DVRSubCameraChannelChange(int NewChannel) {
		if (IsOnline) {
			if (TerminalFromList == null)
				return;
			if (NewChannel <= 0
					|| NewChannel > TerminalFromList.getChannelTotalCount())
				return;
			if (TerminalFromList.getChannel() == NewChannel) {
				Toast.makeText(this, R.string.strPlayer_SameChanel,
						Toast.LENGTH_SHORT).show();
			} else {
				// Set before the queue is cleared, so frames still arriving for the old channel
				// are dropped until the invite callback for the new call clears it.
				IsChannelChange = true;
				videoView.VedioQueue.clear();
				progressDialog = ProgressDialog.show(this, "", super
						.getResources().getString(R.string.str_Vedio_Calling));
				progressDialog.setCancelable(true);
				progressDialog
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									ShowCloseDialog();
								}
								return true;
							}
						});
				// The new channel is stored in the terminal object because CallAsyncTask reads it
				// from there when it places the call.
				TerminalFromList.setChannel(NewChannel);
				videoView.postInvalidate();
				cat = new CallAsyncTask();
				// Argument 1 makes the task close the current call before calling again.
				cat.execute(1);
			}

		} else {
			// The LAN path follows the same steps, checking the range against ChannelCount.
			if (TerminalLanFromList == null)
				return;
			if (NewChannel <= 0 || NewChannel > TerminalLanFromList.ChannelCount)
				return;
			if (TerminalLanFromList.getChannel() == NewChannel) {
				Toast.makeText(this, R.string.strPlayer_SameChanel,
						Toast.LENGTH_SHORT).show();
			} else {
				IsChannelChange = true;
				videoView.VedioQueue.clear();
				progressDialog = ProgressDialog.show(this, "", super
						.getResources().getString(R.string.str_Vedio_Calling));
				progressDialog.setCancelable(true);
				progressDialog
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									ShowCloseDialog();
								}
								return true;
							}
						});
				TerminalLanFromList.setChannel(NewChannel);
				videoView.postInvalidate();
				cat = new CallAsyncTask();
				cat.execute(1);
			}
		}
	}
	
	private void ToolBar(int ToolBar)
	{
		LinearLayout ToolBarMiddleOfControl = (LinearLayout)super.findViewById(R.id.ToolBarMiddleOfControl);
		// If any of the three bars was not found, the call does nothing.
		if(ToolBarMiddleOfChannel!=null && ToolBarMiddleOfControl!=null&& ToolBarMiddleOfPreposition!=null)
		{
			switch(ToolBar)
			{
				case 1:
					ToolBarMiddleOfControl.setVisibility(View.VISIBLE);
					ToolBarMiddleOfChannel.setVisibility(View.GONE);
					ToolBarMiddleOfPreposition.setVisibility(View.GONE);
					break;
				case 2:
					// Case 2 changes nothing when the channel bar isn't offered, so whichever bar
					// is showing stays visible.
					if(IsShowChannelToolBar)
					{
						ToolBarMiddleOfChannel.setVisibility(View.VISIBLE);
						ToolBarMiddleOfControl.setVisibility(View.GONE);
						ToolBarMiddleOfPreposition.setVisibility(View.GONE);
					}
					break;
				case 3:
					ToolBarMiddleOfPreposition.setVisibility(View.VISIBLE);
					ToolBarMiddleOfChannel.setVisibility(View.GONE);
					ToolBarMiddleOfControl.setVisibility(View.GONE);
					break;
					// Any code other than 1, 2 or 3 hides all three bars.
					default:
						ToolBarMiddleOfChannel.setVisibility(View.GONE);
						ToolBarMiddleOfControl.setVisibility(View.GONE);
						ToolBarMiddleOfPreposition.setVisibility(View.GONE);
						break;
			}
		}
	}
	
    public void PrepositionClickListener(View target) {
		try {
			Button myButton = (Button) target;
			if (myButton != null) {
                // The preset number comes from the button label, in the same way as channel
                // buttons.
                int Position = Integer.parseInt(myButton.getText().toString());
                PrepositionChange(Position);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void PrepositionChange(int Position) {
		int result = -1;
		// Only presets 1 to 16 are sent; other values, or an unbound service, are ignored, and the
		// service result is only logged.
		if (ServiceCall != null && Position > 0 && Position < 17) {
			if (IsOnline) {
				// Online requests address the device by DevId and LAN requests by HKID;
				// CallAsyncTask fills in both.
				result = ServiceCall.Preposition(DevId, Position);
			} else {
				result = ServiceCall.PrepositionLan(HKID, Position);
			}
			Log.i(tag, "PrePosition:" + Position + "," + result);
		}
	}
	
	private CallControlAsyncTask ccat;
	private void Control(int Direction) {
		if (ServiceCall != null) {
			// LastDirection is -1 only while no move task is running, so taps and swipes made
			// during a move are dropped rather than queued.
			if (LastDirection == -1) {
				ccat = new CallControlAsyncTask();
				ccat.execute(Direction);
			}
		}
	}

	private void Focal(int Focal) {
		if (ServiceCall != null) {
			int result = -1;
			if (IsOnline) {
				// Channel is whatever CallAsyncTask last copied from the terminal, or 0 before any
				// call.
				result = ServiceCall.Focal(DevId, Focal, Channel);
			} else {
				result = ServiceCall.FocalLan(HKID, Focal, Channel);
			}
			Log.v("Control", String.valueOf(result));
		}
	}

	private void Cycle(CruiseControlType Type) {
		if (ServiceCall != null) {
			int result = -1;
			if (IsOnline) {
				// The cruise type comes from the button: Full, Vertically or Horizontally; the
				// result is only logged.
				result = ServiceCall.CruiseControl(DevId, Channel, Type);
			} else {
				result = ServiceCall.CruiseControlLan(HKID, Channel, Type);
			}
			Log.v("Control", "Cycle:" + String.valueOf(result));
		}
	}
	
    /**
     * Maps the stream's Encode and Resolution codes to a decoder type and frame size, then sizes
     * and starts the player; the data callback calls it when the player is not yet initialised.
     */
    private void InitPlayer(int Encode, int Resolution, int TurnType) {
		// myEncode starts at ENCODE_H264, so it is never -1. The check below therefore only gates
		// on a known Resolution.
		int myEncode = VideoView.ENCODE_H264;
		int Width = -1;
		int Height = -1;
		// Codes 5 and 4 select H264 and 1 selects MP4; any other code keeps the H264 default.
		if (Encode == 5 || Encode == 4) {
			myEncode = VideoView.ENCODE_H264;
		} else if (Encode == 1) {
			myEncode = VideoView.ENCODE_MP4;
		}
		// Only resolution codes 2, 3, 5 and 7 have sizes; any other code leaves Width at -1, and
		// the player is stopped instead of started.
		if (Resolution == 2) {
			Width = 352;
			Height = 288;
		} else if (Resolution == 3) {
			Width = 320;
			Height = 240;
		} else if (Resolution == 5) {
			Width = 640;
			Height = 480;
		} else if (Resolution == 7) {
			Width = 704;
			Height = 576;
		}
		if (myEncode > -1 && Width > -1 && Height > -1) {
			// The frame is widened to the screen only when the screen is wider, keeping its aspect
			// ratio; for example, ScreenWidth 694 with 352 x 288 gives Coefficient 1.97 and 694 x
			// 567, while ScreenWidth 463 with 704 x 576 gives 0.66 and keeps 704 x 576.
			double Coefficient = (double)this.ScreenWidth/Width;
			int thisWidth = (Coefficient>1)?ScreenWidth:Width;
			int thisHeight = (Coefficient>1)?(int)(Height*Coefficient):Height;
			Log.i(tag, "解码器:" + ThisPlayerEncodeIsInited);
			if(!ThisPlayerEncodeIsInited)
			{
				int initResult = videoView.InitDecode(myEncode, Width, Height);
				Log.i(tag, "InitDecode:" + initResult + ",Encode:" + Encode + "|" + myEncode + ",Resolution:" + Resolution + "-" + Width + "*" + Height + ",Now:" + thisWidth + "*" + thisHeight + ",Coefficient:" + Coefficient + ",TurnType:" + TurnType);
				ThisPlayerEncodeIsInited = true;
			}
			videoView.Init(myEncode, Width, Height, thisWidth, thisHeight, TurnType);
			videoView.Play();
		} else {
			Log.i(tag, "InitPlayer Is Error!");
			if (videoView != null) {
				videoView.Stop();
			}
		}
	}
    
    boolean IsQuit = false;
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	 // The superclass is not called; the method only calls FInited on the player.
    	 if(videoView!=null)
         {
         	videoView.FInited();
         }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	// Passing false closes the call and then finishes the activity.
    	UnexpectedlyStop();
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    	// Passing true closes the call without calling finish; super.onStop runs first.
    	UnexpectedlyStop(true);
    }
	private void UnexpectedlyStop() {
		UnexpectedlyStop(false);
	}
    
    private void UnexpectedlyStop(boolean isFinish)
    {
       	// Nothing is closed if no call was placed or the service isn't bound; the finish step
       	// below still applies either way.
       	if(ServiceCall!=null && CallId!=null)
    	{
       		int result = -1;
       		if(IsOnline && TerminalFromList!=null)
       		{
       			result = ServiceCall.CloseVedio(TerminalFromList.getDevId(), CallId);
       			Log.i(tag, "CloseVedio," + TerminalFromList.getDevId() + "," + CallId + "," + result);
       			// Clearing the terminal means a later channel change or CallAsyncTask run finds no
       			// terminal and does nothing.
       			TerminalFromList = null;
       		}else if (!IsOnline && TerminalLanFromList!=null)
       		{
       			result = ServiceCall.CloseLanVedio(CallId);
       			Log.i(tag, "CloseVedio," + TerminalLanFromList.Id + "," + TerminalLanFromList.HKID + "," + CallId + "," + result);
       			TerminalLanFromList = null;
       		}     			
    		CallId = null;
    		if (videoView != null) {
				videoView.Stop();
				videoView.FInited();
			}
    	}  
       	// finish runs only when isFinish is false, that is, when called from onSaveInstanceState;
       	// any exception it throws is ignored.
       	if(!isFinish)
       	{
       		try
		  	{
       			finish();
		  	}catch(Exception e){}
       	}
    }
    
    private CallAsyncTask cat;
    /**
     * Places the video call off the UI thread; the result string is always empty, and completion
     * matters only for dismissing the progress dialog.
     */
    private class CallAsyncTask extends AsyncTask<Integer, Integer, String> {
    	/**
    	 * Volatile because the binder callback thread sets it while doInBackground polls it every
    	 * 200 ms.
    	 */
    	public volatile boolean IsDone = false;


		@Override
		protected String doInBackground(Integer... params) {
			try {
				if (params != null && params.length > 0) {
					// On the re-call path, the old call is closed with the current CallId, which
					// is replaced below, and the task waits one second before the usual 800 ms
					// pause.
					if (params[0] == 1) {
						if (IsOnline) {
							ServiceCall.CloseVedio(
									TerminalFromList.getDevId(), CallId);
						} else {
							ServiceCall.CloseLanVedio(CallId);
						}
					}
					Thread.sleep(1000);
				}
				Thread.sleep(800);
				String Type = "";
				Log.i(tag, "CallAsyncTask Begin");
				if (IsOnline) {
					if (TerminalFromList != null) {
						DevId = TerminalFromList.getDevId();
						Type = TerminalFromList.getTypeStringForCall();
						Channel = TerminalFromList.getChannel();
						Log.i(tag, "CallAsyncTask Call:" + DevId + "," + Type
								+ "," + Channel);
						if (ServiceCall != null) {
							CallId = ServiceCall.CallVedio(DevId, Type,Channel);
							Log.i(tag, "CallAsyncTask Get CallId:" + CallId);
							// Online calls block here until GetDoInviteCallback sets IsDone, so
							// the progress dialog stays up until the device answers; an interrupt
							// from cancel(true) ends the wait through the catch.
							while (!IsDone) {
								Thread.sleep(200);
							}
						} else {
							Log.i(tag, "Video.this.ServiceCall is Null");
						}
					} else {
						Log.i(tag, "CallAsyncTask TerminalFromList is Null");
					}
				} else {
					if (TerminalLanFromList != null) {
						// LAN calls have no DevId and don't wait for the invite callback; the call
						// is placed only if RegionVedioDataServer returns 0.
						DevId = null;
						Type = TerminalLanFromList.getTypeStringForCall();
						Channel = TerminalLanFromList.getChannel();
						HKID = TerminalLanFromList.HKID;
						Log.i(tag, "CallAsyncTask CallLan:"+ TerminalLanFromList.HKID + "," + Type + "," + Channel);
						if (ServiceCall != null) {
							int regionResult = ServiceCall.RegionVedioDataServer();
							Log.i(tag,	"LanRegionVedioDataServer:" + regionResult);
							if (regionResult == 0) {
								CallId = ServiceCall.CallLanVedio(HKID, Type,Channel);
								Log.i(tag, "LanCallAsyncTask:" + CallId);
							} 
						} else {
							Log.i(tag, "Video.this.ServiceCall is Null");
						}
					} else {
						Log.i(tag, "CallAsyncTask TerminalLanFromList is Null");
					}
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
    	}

		@Override
		protected void onPostExecute(String result) {
			// The reference is cleared after dismissing, so onCreate-style null checks see no
			// dialog.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			}
			Log.v(tag, "CallAsyncTask End");
		}
	}
    
    /**
     * Shows LeftIn with the push-left-in animation and hides RightOut with push-right-out; the
     * animations are attached just before the visibility changes.
     */
    public void LeftToRight(ViewGroup LeftIn,ViewGroup RightOut)
	{
		LeftIn.setVisibility(View.VISIBLE);
		LeftIn.setAnimation(AnimationUtils.loadAnimation(this.getBaseContext(),R.anim.push_left_in));
		RightOut.setAnimation(AnimationUtils.loadAnimation(this.getBaseContext(),R.anim.push_right_out));
		RightOut.setVisibility(View.GONE);
	}
    
    /**
     * The mirror of LeftToRight: LeftOut leaves to the left while RightIn enters from the right.
     */
    public void RightToLeft(ViewGroup RightIn,ViewGroup LeftOut)
	{
    	LeftOut.setAnimation(AnimationUtils.loadAnimation(this.getBaseContext(),R.anim.push_left_out));
    	RightIn.setVisibility(View.VISIBLE);
    	RightIn.setAnimation(AnimationUtils.loadAnimation(this.getBaseContext(),R.anim.push_right_in));
    	LeftOut.setVisibility(View.GONE);
	}
    
    /******************** 接口调用 ********************/
    private IServiceCall ServiceCall;
    /**
     * Sends one camera move as a timed pulse: it starts moving in the given direction, waits, then
     * sends direction 0; LastDirection stays 0 throughout, so Control ignores new requests until
     * it returns to -1.
     */
    private class CallControlAsyncTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			if (params != null && params.length > 0) {
				int Direction = params[0];
				if (Direction > 0) {
					LastDirection = 0;
					if (IsOnline) 
					{
						int ret = ServiceCall.ControlPTZA(DevId, Direction, Channel);
						// The stop is sent only if the start returned 0, after 500 ms online or
						// 1000 ms on the LAN; a failed start resets LastDirection at once.
						if(ret ==0)
						{
							try {
								Thread.sleep(500);
								ServiceCall.ControlPTZA(DevId, 0, Channel);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else 
					{
						int ret = ServiceCall.ControlPTZALan(HKID, Direction,Channel);
						if(ret ==0)
						{
							try {
								Thread.sleep(1000);
								ServiceCall.ControlPTZALan(HKID, 0,Channel);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					LastDirection = -1;
				} else {
					// A direction of 0 or below sends only the online stop call, whatever IsOnline
					// is.
					ServiceCall.ControlPTZA(DevId, 0, Channel);
				}
			}
			return null;
		}
	}
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The binder is cast directly to IServiceCall and the video callback is
                // registered; if either step fails, ServiceCall is left null and every control
                // stays inert.
                ServiceCall = (IServiceCall) service;
                ServiceCall.registerCallback(CallbackForVedio);
            } catch (Exception ex) {
            	ServiceCall = null;
            	if(ex instanceof RemoteException)
            	{
            		Log.i(tag, "Service can't registerCallback");
            	}else
            	{
            		Log.i(tag, "Service can't connected");
            	}            	
            }
        }
        public void onServiceDisconnected(ComponentName name) {
        	Log.i(tag, "Service Disconnected");
        	// After a disconnect, every control call is skipped until the service connects again.
        	ServiceCall = null;
        }
    };
    
	private IVedioServiceCallback CallbackForVedio = new IVedioServiceCallback.Stub() 
	{
		@Override
		public void GetDoInviteCallback(boolean isOK, String DevId) throws RemoteException 
		{
			// Releases the online wait loop in CallAsyncTask whether or not the invite succeeded.
			if(cat!=null) {cat.IsDone = true;}
			if (isOK) 
			{
				// Success ends any channel switch, so frames are queued again, and then registers
				// with the video data server.
				if(IsChannelChange)
				{
					IsChannelChange = false;
				}
				int regionResult = ServiceCall.RegionVedioDataServer();
				Log.i(tag,"RegionVedioDataServer:" + CallId + "," + regionResult);
			} 
			else 
			{
				Log.i(tag, "RegionVedioDataServer:" + CallId + ",Fail");
				// On failure the activity finishes; with CallId null, UnexpectedlyStop has nothing
				// to close.
				CallId = null;
				finish();
			}
		}

		@Override
		public void GetDataCallback(int Size, byte[] MyBuf, int Encode,
				int Resolution, int IFrame, int TurnType) 
		{
			// Runs on a binder thread for each buffer received.
			if(!IsChannelChange)
			{
				int iSize = videoView.VedioQueue.size();
				// After an overflow, buffers are dropped until one arrives with IFrame == 2; that
				// buffer is queued, so playback resumes from it.
				if(videoView.IsLostForVedioQueue && IFrame == 2)
				{
					videoView.IsLostForVedioQueue = false;
				}
				// When more than VEDIO_QUEUE_SIZE buffers are waiting, that is 51 or more, the
				// whole queue is cleared and the current buffer is dropped too, even one flagged
				// IFrame == 2.
				if(iSize > VEDIO_QUEUE_SIZE)
				{
					videoView.IsLostForVedioQueue = true;
					videoView.VedioQueue.clear();
				}
				if(!videoView.IsLostForVedioQueue){	
					if(Size>0 && MyBuf!=null)
					{
						videoView.VedioQueue.add(MyBuf);
						// The first buffer while the player is uninitialised triggers InitPlayer
						// with that buffer's stream codes; the queue is cleared first, so that
						// buffer itself is not played.
						if(!videoView.Inited())
						{
							videoView.VedioQueue.clear();
							InitPlayer(Encode,Resolution,TurnType);
						}
					}
				}
				if(!display)
				{
					display = true;
				}
			}
			else
			{
				// During a channel switch, every buffer for the old channel is discarded along
				// with anything already queued.
				videoView.VedioQueue.clear();
			}
		}
	};
	/**
	 * -1 while idle, and 0 while CallControlAsyncTask is sending a move.
	 */
	private int LastDirection = -1;
	private final long errorSleepNumber = 200;
	@Override
    protected void onDestroy() {
       // A call task still waiting for its invite answer is interrupted, so it frees the task queue.
       if (cat != null) {
    	   cat.cancel(true);
       }
       // The callback is unregistered only when the connection came up; the service is unbound
       // either way.
       if (ServiceCall != null) {
            ServiceCall.unregisterCallback(CallbackForVedio);
       }
       if (serviceConnection != null) {
    	   unbindService(serviceConnection);
       }
       super.onDestroy();
        System.gc();
    }
}
