/*
 * Runs one pass of the ad view's screen logic, driven by flags that other code sets on the shared
 * CylerenAdView. Each step checks its flag, makes the matching screen change and clears the flag,
 * so each piece of work happens once. The steps run in a fixed order: pending render, connection
 * timeout, mandatory dialog, ready content, form display, form submit, form close, timeout reset
 * and video timer. Any exception in the pass ends the ad through loadMainApp with code 20.
 */
package mobi.cyleren.android.adengine;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

final class AdDisplayRunnable implements Runnable {

	/**
	 * Shared state that this runnable reads and clears; the menu-bar and dialog listeners it
	 * creates reach the same view through parent.view.
	 */
	CylerenAdView view;

	AdDisplayRunnable(CylerenAdView view) {
		this.view=view;
	}

	public final void run() {
		try {							 
			if(view.adManager != null) {
				if(view.renderPending) {
					// display ad
					view.adManager.setContentView(view.adManager.cylerenAdView);
					// The VideoView is created only for a video render, before the videoReady
					// branch starts it and places it in a layout.
					if(view.hashTableOfRender[view.currentRenderIndex].get("type").equals("video")) {
						view.videoView = new VideoView(view.context);
					}
					// Clearing the pending flag here keeps later passes from resetting the content
					// view.
					CylerenAdView.clearRenderPending(view, false);
				}
			}
			
			/*
			 * if the connection has not timed out yet
			 * and the timeout period has elapsed,
			 * 	mark it as timed out and reset the start time
			 */
			if(view.connectionTimedOut == false && view.connectionStartTime != 0 && System.currentTimeMillis() - view.connectionStartTime > (view.timeoutSeconds * 1000))
			{
				// With timeoutSeconds of 30, this fires once more than 30000 ms have passed since
				// connectionStartTime; zeroing the start time stops the check until a new start
				// time is set.
				view.connectionTimedOut = true;
				view.connectionStartTime = 0;
			}
			if(view.mandatoryFailed) {
				
				CylerenAdView.showMandatoryDialog(view);
				// Reset so the mandatory dialog is not shown again on the next pass.
				view.mandatoryFailed = false;
			}

			// The image, video and text cases form one else-if chain, so at most one of them is
			// handled per pass even if several flags are set.
			if(view.imageReady) {
				view.adLoaded = true;
				view.adManager.initOptionsMenuForDirectSelection();
				view.imageReady = false;
			}

			else if(view.videoReady) {

				// Builds the video screen with the title bar at the top, the video centred and the
				// menu bar aligned to the bottom.
				view.videoViewLayout = new RelativeLayout(view.context);

				view.adLoaded = true;
				view.adManager.listenContinuouslyForInitMenu();
				RelativeLayout.LayoutParams optionListRlp =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				optionListRlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				MenuBar menuBar=new MenuBar(view.context,view.adManager);
				menuBar.setLeftButtonData(view.getLeftIcon(), view.getLskLabel());
				menuBar.setRightButtonData(view.getRightIcon(), view.getRskLabel());
				view.videoViewMenuBarHeight=menuBar.getMenuBarHeight();

				//Title
				LinearLayout titleLayout = new LinearLayout(view.context);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				titleLayout.setOrientation(LinearLayout.VERTICAL);
				titleLayout.setLayoutParams(linearParams);

				// The title bar takes the menu bar's height, and both heights are stored on the
				// view before calculateVideoHeight runs.
				view.videoViewTitleBarHeight = linearParams.height = view.videoViewMenuBarHeight;

				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				TextView titleView = new TextView(view.context);
				titleView.setLayoutParams(textParams);
				titleView.setTextSize(25);
				titleView.setText(view.bracketedTitle);
				titleView.setGravity(Gravity.CENTER_HORIZONTAL);
				titleView.setBackgroundColor(Color.GRAY);
				titleView.setTextColor(Color.BLACK);

				titleLayout.addView(titleView);

				view.videoViewLayout.addView(titleLayout);  

				//VV
				view.videoView.start();
				RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

				view.videoViewLayout.addView(view.videoView,videoParams);

				view.adManager.calculateVideoHeight();

				// Left and single clicks on this bar map to the left soft key and right clicks to
				// the right soft key.
				menuBar.setMenuBarListener(new DelegatingMenuBarListener(this));


				view.videoViewLayout.addView(menuBar,optionListRlp);
				view.adManager.setContentView(view.videoViewLayout);
				view.menubarPending = true;
				view.videoReady = false;
			} else if(view.textVisible) {
				// Text content fires the render notification and marks a notify as pending before
				// the text page is shown.
				view.fireRenderNotifyOnce();
				CylerenAdView.markNotifyPending(view, true);
				CylerenAdView.showTextScreen(view, CylerenConstants.SHOW_TEXT_PAGE);
				view.adLoaded = true;
				view.adManager.initOptionsMenuForDirectSelection();
				view.textVisible = false;
			}

			if(view.formShowing){
				CylerenAdView.showForm(view, view.currentRenderIndex);
				view.formShowing = false;
			}

			if(view.formSubmitted) {
				// The whole response body is read in 1024-byte chunks; a 2500-byte body takes
				// reads of 1024, 1024 and 452 bytes. A null stream or an empty body keeps the
				// default message.
				InputStream inputResponse = CylerenAdView.requestFormPost(view, view.formData, 4); 
				String message = "Thank You";
				if(inputResponse != null) {
					ByteArrayOutputStream output = new ByteArrayOutputStream();						
					int read = 0;
					byte[] b = new byte[1024];
					while(true) {
						read = inputResponse.read(b);
						if(read == -1)
							break;
						output.write(b,0,read);
					}
					byte[] bOut = output.toByteArray();
					inputResponse.close();
					if(bOut.length != 0) {
						message = new String(bOut);
					}
				}
				AlertDialog.Builder builder =  new AlertDialog.Builder(view.adManager);
				builder.setMessage(message);
				builder.setCancelable(false);
				// Pressing Ok hands control back through loadMainApp with code 1004.
				builder.setPositiveButton("Ok",new DialogCloseListener(this));
				builder.show();
				view.formSubmitted = false;
			}
			
			if(view.closeForm) {
				view.loadMainApp(1003, false);
				view.closeForm = false;
			}
			// Once an ad has loaded, timeout tracking is cleared so a late timeout cannot fire.
			if(view.adLoaded && view.connectionStartTime != 0) {
				view.connectionTimedOut = false;
				view.connectionStartTime = 0;
			}
			
			// once the video duration has elapsed since the timer started, exit from CylerenAdView
			if(view.timeoutReached == false && view.videoDuration != -1 && view.timerStartTime != 0 &&  System.currentTimeMillis() - view.timerStartTime >= (view.videoDuration * 1000)) {
				// A videoDuration of -1 turns this off; with 15 it fires once 15000 ms have passed
				// since timerStartTime.
				CylerenAdView.markTimeoutReached(view, true);
			}
			
		} catch(Exception e) {
			view.loadMainApp(20, false);
		}
	}

}
