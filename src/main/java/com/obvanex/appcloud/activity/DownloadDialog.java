/*
 * A title-less activity that shows the progress of one file download. It takes the url, file name
 * and size text from the launching Intent and starts a UrlDownloadTask with progressHandler. The
 * task then sends progress messages back, and the handler updates a percentage label and a
 * progress bar.
 */
package com.obvanex.appcloud.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvanex.appcloud.task.UrlDownloadTask;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.util.EventReporter;

public class DownloadDialog extends Activity{
	private TextView fileSizeView;
	private TextView progressView;
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.warn_newversion_loading);
		fileSizeView=(TextView)findViewById(R.id.tv_filesize);
		progressView=(TextView)findViewById(R.id.tv_progress);
		LinearLayout layout=(LinearLayout)findViewById(R.id.seekbar_layout);
		progressBar=(ProgressBar)layout.findViewById(R.id.progress_bar);
		progressBar.setProgress(0);
		String url=getIntent().getStringExtra("url");
		String fileName=getIntent().getStringExtra("fileName");
		String fileSize=getIntent().getStringExtra("fileSize");
		fileSizeView.setText("安装包大小"+fileSize);
		progressView.setText("0%");
		// The task gets progressHandler, so progress comes back as messages handled on the main
		// thread rather than being read from the task.
		UrlDownloadTask task=new UrlDownloadTask(DownloadDialog.this,fileName,progressHandler);
		task.execute(url);
		EventReporter.report(DownloadDialog.this,null,2, "down_" + fileName);
	}
	
	 private Handler progressHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Message 0 carries the percent in arg1. It is shown as text and set directly as the
			// bar's progress, so it is expected on the bar's scale.
			case 0:
				int i=msg.arg1;
				progressView.setText(i+"%");
				progressBar.setProgress(i);
				break;
			// Message 1 forces the display to full, whatever arg1 was last received.
			case 1:
				progressView.setText("100%");
				progressBar.setProgress(100);
				break;
			}
		}
		 
	 };
}
