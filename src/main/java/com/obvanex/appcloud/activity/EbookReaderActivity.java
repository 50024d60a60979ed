/*
 * A full-screen reader for a downloaded text book. onCreate builds a screen-sized bitmap and a
 * BookPager and restores the last reading position from SharedPreferences named after a hash of
 * the book URL. It then starts a BookLoader thread, which downloads the book through
 * EbookDownloader, and loadHandler opens and draws the book or reports the error. Touches on the
 * PageWidget draw into one shared canvas, move the pager when a turn is released, and save the new
 * position. When the footer page is enabled, a left fling on the last page shows an end page with
 * link, download and back buttons, and a right fling hides it through revealPage.
 */
package com.obvanex.appcloud.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.appcloud.task.EbookDownloader;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.ebook.BookPager;
import com.obvanex.appcloud.ebook.PageEndAttibute;
import com.obvanex.appcloud.ebook.PageWidget;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.BitmapUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class EbookReaderActivity extends BaseActivity implements GestureDetector.OnGestureListener{
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A rightward fling (end x greater than start x) hides the end page only while it is
		// visible. Otherwise the fling is not consumed.
		if(e2.getX()>e1.getX()){
			if(nextLayout.getVisibility()==View.VISIBLE){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						revealPage();
					}
				});
			}else{
				return false;
			}
		}else{
			if(bookBuffer==null)
				return false;
			// A leftward fling matters only on the last page, while the page widget is showing and
			// show_footer_page is 1. In every other case it returns false.
			if(bookBuffer.isLastPage()){
				if(pageWidget.getVisibility()==View.VISIBLE){
					if(showFooterPage==1){
						TextView bookName=(TextView)findViewById(R.id.book_name);
						TextView currentTime=(TextView)findViewById(R.id.current_time);
						bookName.setText(bookTitle);
						Calendar calendar=Calendar.getInstance();
						int minutes=calendar.get(Calendar.MINUTE);
						String time="";
						// Calendar.HOUR runs from 0 to 11. Morning hours are zero-padded, so 9
						// becomes "09"; afternoon hours get 12 added, so 3 becomes "15". Minutes
						// below 10 are padded too, giving for example 15:07.
						int hours=calendar.get(Calendar.HOUR);
						if(calendar.get(Calendar.AM_PM)==Calendar.AM){
							if(hours<10){
								time="0"+hours;
							}else{
								time=""+hours;
							}
						}else{
							hours+=12;
							time=hours+"";
						}
						if(minutes<10){
							time+=":0"+minutes;
						}else{
							time+=":"+minutes;
						}
						currentTime.setText(time);
						Button skip=(Button)findViewById(R.id.read_skip);
						// Each end-page button is visible only when its info's show flag is 1. The
						// link button opens its URL through ACTION_VIEW, while the download button
						// opens it in AppcloudActivity.
						if(linkButtonInfo.getShowFlag()==1){
							skip.setVisibility(View.VISIBLE);
						}else{
							skip.setVisibility(View.GONE);
						}
						skip.setText(linkButtonInfo.getText());
						skip.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openUri(linkButtonInfo.getUrl());
							}
						});
						Button download=(Button)findViewById(R.id.read_download);
						if(downloadButtonInfo.getShowFlag()==1){
							download.setVisibility(View.VISIBLE);
						}else{
							download.setVisibility(View.GONE);
						}
						download.setText(downloadButtonInfo.getText());
						download.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openAppcloud(downloadButtonInfo.getUrl());
							}
						});
						Button back=(Button)findViewById(R.id.read_back);
						back.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
						if(showFooterPage==1){
							// The end page slides in and the page widget is hidden, so later
							// touches reach the gesture detector instead of turning pages.
							nextLayout.clearAnimation();
							Animation animation = AnimationUtils.loadAnimation(
									EbookReaderActivity.this, R.anim.push_left_in);
							nextLayout.startAnimation(animation);
							nextLayout.setVisibility(View.VISIBLE);
							pageWidget.setVisibility(View.GONE);
						}
					}else{
						return false;
					}
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * The download thread. The loading dialog's dismiss listener interrupts it and closes the
	 * activity if it is still running.
	 */
	private Thread loadThread = null;
	private String bookUrl="";
	String bookTitle="";
	private Handler loadHandler=null;
	PageWidget pageWidget;
	GestureDetector gestureDetector;
	/**
	 * bitmap is the page image that canvas draws into, and the widget is given it as both of its
	 * bitmaps.
	 */
	Bitmap bitmap;
	Bitmap nextBitmap;
	Canvas canvas;
	Canvas nextCanvas;
	BookPager bookBuffer;
	Context context;
	private RelativeLayout nextLayout;
	/**
	 * Taken from the show_footer_page extra, defaulting to 0; only the value 1 enables the end
	 * page.
	 */
	int showFooterPage;
	
	int screenWidth=0;
	int screenHeight=0;
	/**
	 * hashName(bookUrl) plus ".txt". It names both the cached book file and the SharedPreferences
	 * file that holds the reading position.
	 */
	String cacheFileName="";
	ProgressDialog loadingDialog = null;
	String bookCachePath="";
	PageEndAttibute downloadButtonInfo=null;
	PageEndAttibute linkButtonInfo=null;
	// 尾页滑回的计时器
	Timer timer=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth=dm.widthPixels;
        screenHeight=dm.heightPixels;
        setContentView(R.layout.read);
        findViewById(R.layout.read);
        gestureDetector = new GestureDetector(this);
        pageWidget = (PageWidget) findViewById(R.id.read_view);
        nextLayout=(RelativeLayout)findViewById(R.id.read_next);
        pageWidget.setScreen(screenWidth, screenHeight);
        context=this;
        bookUrl=getIntent().getStringExtra("bookUrl");
        bookTitle=getIntent().getStringExtra("bookTitle");
        downloadButtonInfo=(PageEndAttibute)getIntent().getExtras().get("client_download_button");
        linkButtonInfo=(PageEndAttibute)getIntent().getExtras().get("book_link_button");
        showFooterPage=getIntent().getIntExtra("show_footer_page", 0);
        loadHandler=new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
	               // Message 3 reports a failure: it toasts the text stored under "msg" and closes
	               // the loading dialog.
	               case 3:
	            	   Toast.makeText(context, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
		               runOnUiThread(new Runnable() {
		    		        public void run() {
		    		           if (loadingDialog != null && loadingDialog.isShowing()) {
		    		        	   loadingDialog.setCancelable(true);
		    		        	   loadingDialog.dismiss();
		    		        	   // Clearing the field stops onKeyDown and later messages from
		    		        	   // dismissing the dialog again.
		    		        	   loadingDialog = null;
		    		           }
		    		        }
		               });
		               break;
	               // Message 2 means the book is cached. bookCachePath was set by the loader
	               // thread before the download started. The book is opened, the background and
	               // current page are drawn into bitmap, and the widget gets the result.
	               case 2:
	            	   bookBuffer.openBook(new File(bookCachePath, cacheFileName));
	            	   canvas.drawBitmap(bookBuffer.getBackground(), 0, 0, null);
			           bookBuffer.drawPage(canvas);
			           pageWidget.setBitmaps(bitmap, bitmap);
		               runOnUiThread(new Runnable() {
		    		        public void run() {
		    		           if (loadingDialog != null && loadingDialog.isShowing()) {
		    		        	   loadingDialog.setCancelable(true);
		    		        	   loadingDialog.dismiss();
		    		        	   loadingDialog = null;
		    		           }
		    		        }
		               });
		              break;
        		}
        	}
        };
        
        if (loadingDialog == null) {
        	loadingDialog = new ProgressDialog(this);
        	// Dismissing the dialog while the loader is still alive, for example by pressing back,
        	// interrupts the loader and finishes the activity.
        	loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (EbookReaderActivity.this.loadThread != null && EbookReaderActivity.this.loadThread.isAlive()) {
						EbookReaderActivity.this.loadThread.interrupt();
						finish();//结束中断读取
					}
				}
			});
        	loadingDialog.setMessage(getResources().getString(R.string.connection_net));
        	loadingDialog.show();
        }
        
        // 创建Bitmap，设置宽高和像素格式
        bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        nextBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        // 创建Canvas并设置画的内容为Bitmap
        canvas = new Canvas(bitmap);
        nextCanvas = new Canvas(nextBitmap);
        bookBuffer = new BookPager(screenWidth, screenHeight);
        
        cacheFileName=AppConstants.hashName(bookUrl)+".txt";
        SharedPreferences shared = context.getSharedPreferences(cacheFileName, Context.MODE_PRIVATE); 
        // Both offsets default to 0, the start of the book, when nothing has been saved. In this
        // code only bufBegin is written back.
        int bufBegin = shared.getInt("bufBegin", 0); 
        int bufEnd = shared.getInt("bufEnd", 0);
        
        bookBuffer.setBufBegin(bufBegin);
        bookBuffer.setBufEnd(bufEnd);
        // The page background is scaled to the full screen size before the pager uses it.
        Bitmap pageBackGround = BitmapUtil.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg), screenWidth, screenHeight);
        bookBuffer.setBackground(pageBackGround);
        pageWidget.setBitmaps(bitmap, bitmap);
        pageWidget.setOnTouchListener(new View.OnTouchListener() {
        	boolean next;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the end page is visible, touches on the widget go to the gesture detector
				// instead of turning pages.
				if(nextLayout.getVisibility()==View.VISIBLE){
					return gestureDetector.onTouchEvent(event);
				}
				boolean ret = false;
			    if(v == pageWidget){  
			        // On press, the widget works out the turn direction. The background is then
			        // drawn, followed by drawPage when turning forward or drawTurnedPage when
			        // turning back.
			        if(event.getAction() == MotionEvent.ACTION_DOWN){  
			        	pageWidget.startTouch(event);  
			        	this.next = pageWidget.isNextTurn();
			        	canvas.drawBitmap(bookBuffer.getBackground(), 0, 0, null);
				    	if (this.next) {
			        		bookBuffer.drawPage(canvas);
				    		pageWidget.setBitmaps(bitmap, bitmap);  
				    		ret = true;  
				    	} else {
				    		bookBuffer.drawTurnedPage(canvas);  
				    		pageWidget.setBitmaps(bitmap, bitmap);
				    		ret = true;  
				    	}
			        	ret = true;  
			        }else if(event.getAction() == MotionEvent.ACTION_MOVE){  
			        	pageWidget.moveTouch(event);
			        	ret = true;  
			        }else if(event.getAction() == MotionEvent.ACTION_UP){  
			        	// On release, the pager moves only if the widget reports the turn as
			        	// finished or still a next turn. A backward turn uses prePage and a
			        	// forward turn uses nextPage, and the canvas is redrawn for the new
			        	// position.
			        	if (!next) {
				        	if (pageWidget.isTurnFinished()) {
				        		bookBuffer.prePage();
				        		canvas.drawBitmap(bookBuffer.getBackground(), 0, 0, null);
	    				    	bookBuffer.drawPage(canvas);
				        	} else if (pageWidget.isNextTurn()) {
				        		bookBuffer.prePage();
				        		canvas.drawBitmap(bookBuffer.getBackground(), 0, 0, null);
	    				    	bookBuffer.drawTurnedPage(canvas);
				        	}
			        	} else {
				        	if (pageWidget.isTurnFinished()) {
				        		bookBuffer.nextPage();
				        		canvas.drawBitmap(bookBuffer.getBackground(), 0, 0, null);
	    				    	bookBuffer.drawTurnedPage(canvas);
				        	} else if (pageWidget.isNextTurn()) {
				        		bookBuffer.nextPage();
				        		canvas.drawBitmap(bookBuffer.getBackground(), 0, 0, null);
	    				    	bookBuffer.drawPage(canvas);
				        	}
			        	}
			        	// The position is saved after every release with commit, which writes
			        	// synchronously.
			        	SharedPreferences shared = context.getSharedPreferences(cacheFileName, Context.MODE_PRIVATE);
						int bufBegin = bookBuffer.getBufBegin();
						shared.edit().putInt("bufBegin", bufBegin).commit();
			        	pageWidget.setBitmaps(bitmap, bitmap);
			        	ret = true;  
			        }  
			    }  
			    return ret; 
			}
        });
        loadThread = new Thread(new BookLoader());
        loadThread.start();	
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        // The end page gets side margins of marginWidth, and half of marginHeight at the top and
        // at the bottom.
        params.setMargins(bookBuffer.marginWidth, bookBuffer.marginHeight/2, bookBuffer.marginWidth, bookBuffer.marginHeight/2);
        nextLayout.setLayoutParams(params);
        nextLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}
	  /**
	   * Starts the slide-out animation, then hides the end page after 200 ms and shows the widget
	   * after 300 ms. Both steps run on the UI thread from the timer thread. Any earlier timer is
	   * cancelled first so its pending tasks cannot fire.
	   */
	  public void revealPage(){
          nextLayout.clearAnimation();
		   TimerTask hideEndPage=new TimerTask() {
			           @Override
			           public void run() {
			               runOnUiThread(new Runnable() {
			                   
			                   @Override
			                   public void run() {
			                       nextLayout.setVisibility(View.GONE);
			                   }
			               });
			           }
			       };
		   TimerTask showPageWidget=new TimerTask() {
		           @Override
		           public void run() {
		               runOnUiThread(new Runnable() {
		                   
		                   @Override
		                   public void run() {
		                       pageWidget.setVisibility(View.VISIBLE);
		                   }
		               });
		           }
		       };
		   // 取消上一次的计时器，线程不再累积
		   if(timer!=null){
			   timer.cancel();
		   }
		   timer=new Timer();
		   timer.schedule(hideEndPage, 200);
		   timer.schedule(showPageWidget,300);
		   Animation animation = AnimationUtils.loadAnimation(EbookReaderActivity.this, R.anim.push_right_out);
           nextLayout.startAnimation(animation);
       }
	   @Override
	   protected void onPause() { 
	       super.onPause();
	       // The reading position is also saved whenever the activity pauses.
	       SharedPreferences shared = context.getSharedPreferences(cacheFileName, Context.MODE_PRIVATE); 
	       int bufBegin = bookBuffer.getBufBegin();
	       shared.edit().putInt("bufBegin", bufBegin).commit(); 
	   }
	   @Override
	   protected void onDestroy() {
	       super.onDestroy();
	       // Cancelling the timer stops pending reveal tasks from touching views after the
	       // activity is destroyed.
	       if(timer!=null){
	           timer.cancel();
	       }
	   }
	    final class BookLoader implements Runnable {
	        public void run() {
	        	// The instance is not kept; getCacheDir and download are then called statically.
	        	new EbookDownloader(context);
	        	bookCachePath = EbookDownloader.getCacheDir();
	        	// The outcome reaches loadHandler as message 2 on success or message 3 on failure.
	        	EbookDownloader.download(bookUrl,cacheFileName, loadHandler);
	        }
	    }
     public void openUri(String uri){
	       // A null or empty URI is ignored. If the URI fails to parse, or no app can handle it,
	       // the method returns without a transition.
	       if (uri != null && uri.length() > 0) {  
               Intent i= new Intent();
               i.setAction(Intent.ACTION_VIEW);
               Uri u = null;
               try {
                   u = Uri.parse(uri);
               } catch (Exception e) {
                   u = null;
               }
               if (u != null) {
                   i.setData(u);
                   try {
                       context.startActivity(i);  
                   } catch (ActivityNotFoundException e) {
                       // 没有能处理此链接的应用
                       return;
                   }
                   overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
               }
          }
     }
     public void openAppcloud(String uri){
    	 Intent intent=new Intent();  
         intent.setClass(context, AppcloudActivity.class);  
         intent.putExtra(AppConstants.INTENT_TYPE_APPCLOUD_PATH,uri);  
         startActivity(intent);  
         overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
     }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back closes the loading dialog first, whose listener may interrupt the loader,
				// then finishes the activity and still passes the key on to super.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.setCancelable(true);
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				finish();
			  break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
