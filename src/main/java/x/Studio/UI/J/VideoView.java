/*
 * Decodes queued encoded video packets through native code on a background thread and draws each
 * RGB_565 frame onto a custom view. Producers fill VedioQueue; Play starts run, which decodes a
 * packet into mPixel, sets mbDraw and requests a redraw. onDraw then copies mPixel, through the
 * ByteBuffer that wraps it, into VideoBit and draws it with the matrix. Init must come before
 * Play, because it allocates the pixel array, buffer and bitmap. Stop releases them and ends the
 * loop.
 */
package x.Studio.UI.J;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import x.Studio.Ali.R;
import x.Studio.Core.QueueOfByte;
import x.Studio.Core.Tool;

class VideoView extends View implements Runnable
{
	private Bitmap VideoBit;
	static final String LibraryName = "decodel";
	private static final String tag = "VideoView";
	public QueueOfByte VedioQueue = new QueueOfByte();
	private ByteBuffer buffer;
	public byte[] mPixel;
	private byte[] DataBuf = null;
	private byte[] DataBufLast = null;
	protected int BaseWidth = 0;
	protected int BaseHeight = 0;
	protected int RealWidth = 0;    //真实宽度
	protected int RealHeight = 0;   //真实高度
	/**
	 * Volatile because Stop and run change it from different threads; it starts true, so the loop
	 * only runs after Play.
	 */
	private volatile boolean Stop = true;
	/**
	 * Set by the decode thread and cleared by onDraw, so each decoded frame is copied into the
	 * bitmap once.
	 */
	private boolean mbDraw;
	private int Encode;
	private boolean IsInited = false;
	private boolean IsDebug = false;
	private boolean IsBuffering = false;
	private boolean IsOnline = true;
	public boolean IsLostForVedioQueue=false;
	private Matrix matrix = new Matrix();
	private long DecodedTime = 0;

	private String DebugInfo = "";
	private String DebugEncodeInfo = "";
	private String DebugBufferingInfo = "";
	private String BeginTimeInfo = null;
	private Paint HintPaint = null;

	private Paint BackgroundPaint = null;
	private DateFormat df = new SimpleDateFormat("HH:mm:ss");
	private int TurnType = -1;

	//编码类型
	public static final int ENCODE_H264 = 10;
	public static final int ENCODE_MP4 = 1002;

	private Matrix DefaultBitmapMatrix = new Matrix();    //默认背景图片缩放矩阵
	private Bitmap DefaultBitmap = null;    //默认背景图片
	private int MyTop = 200;
	/**
	 * -1 marks that the text positions have not yet been derived from BaseHeight; run replaces it
	 * on its first start.
	 */
	private int MyTop1 = -1;
	private int MyTop2 = 235;
	private int MyLeft = 10;
	private int MyLeft1 = 10;

	static{
		try {
			// Loads the native library that the native decode methods below are bound to.
			System.loadLibrary(LibraryName);
		}catch(Exception e){
			Log.v(tag,"Can't Load SO");
			e.printStackTrace();
		}
	}          //加载.so库

	public boolean Inited() {
		return IsInited;
	}

	public void FInited() {
	}

	public int GetEncode() {
		return Encode;
	}

	public Bitmap GetVideoCaptureBitmap() {
		return VideoBit;
	}

	public VideoView(Context context) {
		super(context);

		this.IsDebug = new Tool().IsDebug(context);

		if (this.BackgroundPaint == null) {
			this.BackgroundPaint = new Paint();
			this.BackgroundPaint.setColor(Color.TRANSPARENT);
			this.BackgroundPaint.setStyle(Paint.Style.FILL);
		}
		if (this.HintPaint == null) {
			this.HintPaint = new Paint();
			this.HintPaint.setAntiAlias(true);
			this.HintPaint.setColor(Color.YELLOW);
			this.HintPaint.setTextSize(13.0F);
		}
		this.DefaultBitmapMatrix.setScale(this.BaseWidth / 2, this.BaseHeight / 2);
		this.DefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.player_bg_screen);
	}

	//初始化屏幕显示设置，根据分辨率，界面大小等
	public void Init(int Encode, int width, int height, int rWidth, int rHeight, int turnType) {
		Log.i(tag, "Init");
		this.Encode = Encode;
		this.IsInited = true;
		this.TurnType = turnType;
		Log.i(tag,"displayini,start");
		// RGB_565 uses two bytes per pixel, so a 352x288 frame needs 202,752 bytes, which matches
		// what copyPixelsFromBuffer reads into VideoBit.
		this.mPixel  = new byte[width * height * 2];
		for(int i = 0;i < mPixel.length;i++){
			this.mPixel[i] = 0;
		}
		this.buffer = ByteBuffer.wrap(this.mPixel);
		this.BaseWidth = width;
		this.BaseHeight = height;
		this.VideoBit = Bitmap.createBitmap(this.BaseWidth, this.BaseHeight, Bitmap.Config.RGB_565);
		this.RealWidth = rWidth;
		this.RealHeight = rHeight;
		this.matrix.reset();
		if (this.TurnType == 1) {
			this.matrix.setRotate(180.0F, this.BaseWidth / 2, this.BaseHeight / 2);
		}
		else if (this.TurnType == 2) {
			this.matrix.setRotate(180.0F, this.BaseWidth / 2, this.BaseHeight / 2);
		}

		// Only display widths of 429 or more are scaled; narrower views show the frame at its
		// decoded size. For example, RealWidth 704 over BaseWidth 352 gives scaleX 2.0.
		if (this.RealWidth >= 429)
		{
			float scaleX = (float) this.RealWidth / this.BaseWidth;
			float scaleY = (float) this.RealHeight / this.BaseHeight;
			this.matrix.postScale(scaleX, scaleY);
			this.matrix.postTranslate(0.0F, 0.0F);
		}
		else {
			this.matrix.postTranslate(0.0F, 0.0F);
		}
	}

	public native int DoDecode(int Encode, byte[] Data, int Length, byte[] Pixel);

	public native int Decodefile();
	public native int Getvideodecode();
	public native int Setvideodecode();
	public native int FiniDecode();
	public native int Getvideorgb(byte[] paramArrayOfByte);
	public native int Getvideowidth(int paramInt);
	public native int Getvideoheight(int paramInt);
	public native int InitDecode(int Encode, int Width, int Height);
	public native int GetLength();

	//开始视频解码显示
	public void Play() {
		Log.i(tag,"play_video.start");
		this.Stop = false;
		new Thread(this).start();
		return;
	}

	//停止画面显示
	public void Stop() {
		// Clearing mPixel makes the decode loop leave at its next packet, and the null buffer
		// makes onDraw skip the copy.
		this.mPixel = null;
		this.buffer = null;
		if (this.VideoBit != null) {
			// After recycling, onDraw's null check on VideoBit keeps it from drawing the released
			// bitmap.
			this.VideoBit.recycle();
			this.VideoBit = null;
		}
		this.VedioQueue.clear();
		this.Stop = true;
	}

	public void SetLan(boolean IsOnline) {
		this.IsOnline = IsOnline;
	}

	//视频显示线程
	public void run()
	{
		Log.i(tag,"viewrun.start");

		// With BaseHeight 288, MyTop1 becomes 144, MyTop2 159 and MyTop 129; only MyTop2 is used
		// for the overlay text.
		if(MyTop1 == -1) {
			MyTop1 = this.BaseHeight / 2;
			MyTop2 = (MyTop1 + 15);
			MyTop = (MyTop1 - 15);
		}
		if(this.BeginTimeInfo==null) {
			this.BeginTimeInfo = df.format(new Date());
		}

		try {
			while(!Stop){
				// The shared flag makes the loop alternate: one pass decodes a frame and sets it
				// true, and the next pass sets it back to false.
				if(!Video.display){
					if(!VedioQueue.isEmpty()){
						this.DataBuf = VedioQueue.poll();
						if(this.DataBuf != null){
							if (this.DataBuf.length > 0){
								IsBuffering = false;
								// Stop may clear mPixel meanwhile; the decode keeps the array it read.
								byte[] pixel = this.mPixel;
								if (pixel == null) {
									break;
								}
								long decodeStart = System.currentTimeMillis();
								int decodeResult = DoDecode(this.Encode,this.DataBuf,this.DataBuf.length,pixel);
								// Decode time in milliseconds, shown in the overlay text together
								// with the queue length.
								this.DecodedTime = (System.currentTimeMillis() - decodeStart);
								// -2 from the decoder ends playback
								if (decodeResult == -2) {
									this.Stop = true;
								}
								// Keeps its own copy of the last decoded packet.
								this.DataBufLast = this.DataBuf.clone();
								Video.display = true;
								mbDraw = true;
								this.DebugBufferingInfo = (this.BeginTimeInfo + ",缓冲:" + this.VedioQueue.size() + "," + this.DecodedTime);
								postInvalidate();
							}else{
								IsBuffering = true;
							}
						}else{
							IsBuffering = true;
						}
					}else{
						IsBuffering = true;
					}
					// An empty queue, a null packet or an empty packet all show the buffering text
					// and wait 100 ms before polling again.
					if(IsBuffering){
						this.DebugBufferingInfo = "开始:" + this.BeginTimeInfo + ",正在缓冲";
						postInvalidate();
						Thread.sleep(100L);
					}
				}else{
					Video.display = false;
					if(this.VedioQueue.isEmpty()){
						// Sleeps only when no packet is waiting, so a backlog is decoded without
						// delay.
						Thread.sleep(100L);
					}
				}
			}
		}catch(InterruptedException e){
			this.mbDraw = false;
			e.printStackTrace();
		}catch(Exception e){
			this.mbDraw = false;
			e.printStackTrace();
		}
	}

	//视频显示
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if ((this.buffer != null) && (this.mbDraw))
		{
			// mbDraw is cleared after the copy, so each decoded frame is copied once; other
			// redraws reuse the last bitmap. The copy moves the buffer's position to its end.
			this.buffer.rewind();
			this.VideoBit.copyPixelsFromBuffer(this.buffer);
			canvas.drawBitmap(this.VideoBit, this.matrix, null);
			canvas.drawText(this.DebugBufferingInfo, MyLeft, MyTop2, this.HintPaint);
			this.mbDraw = false;
		}else if (this.VideoBit != null){
			canvas.drawBitmap(this.VideoBit, this.matrix, null);
			canvas.drawText(this.DebugBufferingInfo, MyLeft, MyTop2, this.HintPaint);
			if (this.mbDraw){
				this.mbDraw = false;
			}
		}
	}
}
