/*
 * Shares a fixed promotional or now-playing message by SMS, email, Twitter or Facebook, working
 * through the Activity passed to the constructor. The static CurrentTrackNameForSharing and
 * MessageType choose the text, and sendEmail and getShareMessage build it the same way. For
 * Facebook, SocialNetworkingWithFacebook restores a saved token, then ConnectFacebook either logs
 * in through LoginDialogListener or shows ShowContinueDialog, which also serves Twitter through
 * TwitterCheck. Login, logout and the "me" lookup keep the token, expiry and user name in one
 * private preferences file that later calls read back, and request listeners report results as
 * toasts on the UI thread.
 */
package com.ixtania.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.Util;
import com.ixtania.romancewithkareena.R;
import com.twitter.android.TwitterCheck;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialNetworking extends Activity  {
	
	
	public static String CurrentTrackNameForSharing;
	/**
	 * Static so callers can set them before any share call: MessageType 0 selects the now-playing
	 * text built from CurrentTrackNameForSharing, and any other value selects the app promotion.
	 */
	public static byte MessageType;
	Activity mActivity;
	Utility utility;
	// twitter 
	TwitterCheck mTwitterCheck;
	
	
	// facebook 
	Facebook facebook;
	Context mcontext;
	ImageView btn_twitter, btn_facebbok;
	private AsyncFacebookRunner mAsyncRunner;
	private SharedPreferences mPrefs;
	EditText Message;
	CheckBox chk_Upload_image_Facebook;
	/**
	 * Name of the private preferences file that holds access_token, access_expires and
	 * Facebook_User_Name.
	 */
	private static final String PreferenceTag = "Romance-With-Kareena-Preferences";
	/**
	 * Static copy of the most recently constructed instance's context, used by the static handler
	 * and by sendSMS and sendEmail; each new instance replaces it.
	 */
	static Context static_mcontext;
	Button btn_logout, post_message;
	
	
	/**
	 * Keeps the activity both as mActivity and as the context for dialogs, and builds the Utility
	 * whose isconnected flag gates the Twitter and Facebook paths.
	 */
	public SocialNetworking(Activity mActivity) {
		try {
			mcontext=mActivity;
			this.mActivity = mActivity;
			static_mcontext=mcontext;
			utility=new Utility(mActivity);	
		} catch (Exception e) {
		}
		
	}
	
	
	
	/** creating sms intent and start activity **/
	public void sendSMS() 
	{
		 String SMS_BODY = "Check out this cool app - "+Constant.DialogTitle+"\n"+Constant.ApplicationUrlOnMarketPlace;
		 Intent sendIntent = new Intent(Intent.ACTION_VIEW); 
		 sendIntent.putExtra("sms_body",SMS_BODY);   
		 sendIntent.setType("vnd.android-dir/mms-sms");
		 // Opens the messaging app prefilled with the body; the user still sends it.
		 static_mcontext.startActivity(sendIntent); 	        
	}
	
	public void sendEmail() 
	{
		String Message="";
		// Same choice as getShareMessage, but here the store link is added below as an HTML anchor
		// instead of plain text.
		if(MessageType==0)
		{
			Message= "I am listening to "+CurrentTrackNameForSharing+" on "+Utility.ApplicationName+". \n";
		}
		else{
			Message= "Check out this cool app '"+Constant.DialogTitle+"'\n";
		}
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String aEmailList[] = {""};
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,aEmailList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Satyamev Jayate");
		emailIntent.setType("text/image");
		SpannableString download_link = new SpannableString(Constant.ApplicationUrlOnMarketPlace);
		Linkify.addLinks(download_link,Linkify.WEB_URLS);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Message+Html.fromHtml("<a href=\""+download_link+"\">"+download_link+"</a>"));
		
		static_mcontext.startActivity(emailIntent);
	}


/**
 * For what values 1, 2 and 3 shows a Twitter-success, Twitter-error or unknown-error toast with
 * msg.obj appended, so msg.obj must be non-null for those codes; any other what value is ignored.
 */
public static Handler handler = new Handler() {
		
		@Override
		
		
		public void handleMessage(Message msg) {
		if (msg.what == 1) {

		Toast.makeText(static_mcontext, "Sucessfully upload to twitter" + msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
		}
		else if (msg.what == 2) {
		Toast.makeText(static_mcontext, "twitter eroor" + msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
		}

		else if (msg.what == 3) {
		Toast.makeText(static_mcontext, "Unknown eroor" + msg.obj.toString(),
		Toast.LENGTH_SHORT).show();
		}

		}

		};
	public void SocialNetworkingWithTwitter(){
		 
		// A new TwitterCheck is built on each call, so the Twitter branch of ShowContinueDialog
		// uses the one from the latest call.
		mTwitterCheck=new TwitterCheck(mActivity);
		
		if(utility.isconnected)
		{
			
			// With a stored token the user confirms or switches account in the dialog (ID 1);
			// without one, authorization starts directly.
			if (mTwitterCheck.isAccessTokenAvailable()) {

				ShowContinueDialog(mTwitterCheck.getUserName(), 1);

				} else {
				mTwitterCheck.do_Twitter_Authorization();

				}
			
		}else{
			utility.showDialog(Constant.DialogTitle, Constant.NetworkErrorMessage);
		}
		
		
	}
	public void SocialNetworkingWithFacebook(){
		if(utility.isconnected){
			
			// A fresh Facebook object on each call, so any session comes only from the saved
			// preferences read below.
			facebook = new Facebook();
			
			 try {            	 	
				 mPrefs = mActivity.getSharedPreferences(PreferenceTag, Context.MODE_PRIVATE); 
		          String  token= mPrefs.getString("access_token", null);
		          long expires = mPrefs.getLong("access_expires", 0);
		          // A null token or zero expiry, the values LogoutListener writes, leaves the new
		          // object without a restored session.
		          if(token != null){
		              facebook.setAccessToken(token);  
		           }
		          if(expires != 0){
		              facebook.setAccessExpires(expires);
		           }
	            
	              
	            } catch (Exception e) {
	                 
	            }
			ConnectFacebook();
			
		}else{
			utility.showDialog(Constant.DialogTitle, Constant.NetworkErrorMessage);
		}
		
		
	}
	
	
	public void ConnectFacebook()
	{
			// The runner is rebuilt around the current Facebook object so later requests and
			// logout act on this session.
			mAsyncRunner = new AsyncFacebookRunner(facebook);	        
	        // Login goes through LoginDialogListener, which posts the share message itself; a
	        // valid session instead shows the continue dialog with the name FacebookUser saved, or
	        // an empty name if none was saved.
	        if(!facebook.isSessionValid()){
	            facebook.authorize(mActivity, "YOUR_FACEBOOK_APP_ID", Constant.PERMISSIONS, new LoginDialogListener());
	            
	        }
	        else{
	        	 mPrefs = mActivity.getSharedPreferences(PreferenceTag, Context.MODE_PRIVATE);	        	
	        	 String Username= mPrefs.getString("Facebook_User_Name", "");
	        	ShowContinueDialog(Username, 2);
	        }
	}
	
	

	 /**
	  * ID picks the network for both action buttons: 1 uses mTwitterCheck and 2 the Facebook
	  * session, while any other ID makes them only close the dialog. Example: ConnectFacebook
	  * passes 2, so Continue posts getShareMessage to Facebook.
	  */
	 public void ShowContinueDialog(String User, final int ID) {
		 final AlertDialog PostMessageOnFacebookDialog;
    	AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(mcontext);
    		
        	LayoutInflater factory2 = LayoutInflater.from(mcontext);
            View view = factory2.inflate(R.layout.show_login_popup, null) ;
        	DialogBuilder.setView(view);
        	DialogBuilder.setCancelable(true);
        	PostMessageOnFacebookDialog = DialogBuilder.create();
        	
        TextView userName = (TextView) view.findViewById(R.id.textView_Continuse_User_Name);
        		
        // A null name leaves the layout's default text in place.
        if(User!=null){
        	userName.setText(""+User);
		}
        Button btn_continue, btn_different_user, btn_cancel;
        btn_continue = (Button) view.findViewById(R.id.button_continue);
        btn_different_user = (Button) view.findViewById(R.id.button_different_sign);
        btn_cancel = (Button) view.findViewById(R.id.button_cancel);
        
        btn_continue.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				PostMessageOnFacebookDialog.dismiss();
				 if(ID==1)
					{
					 mTwitterCheck.postMessageonTweeterInBackground();
					}
					 else if(ID==2){
			        	postMessageonFacebookInBackground();
					}
					
			}
		});
        
        btn_different_user.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				PostMessageOnFacebookDialog.dismiss();
				 if(ID==1)
					{
					 // The stored Twitter token is reset and a new TwitterCheck authorizes from
					 // scratch, so another account can sign in.
					 mTwitterCheck.resetAccessToken();
					 mTwitterCheck=null;
					    mTwitterCheck=new TwitterCheck(mActivity);
					    mTwitterCheck.do_Twitter_Authorization();
						
					}
					 else if(ID==2)
					 {
						// LogoutListener.onComplete hides this progress dialog, clears the stored
						// token and reconnects, which brings up login for another account.
						utility.showProgressDialog(Constant.DialogTitle,"please wait..");
						mAsyncRunner.logout(mcontext, new LogoutListener());
							
					 	}
					
			}
		});
        
        
   btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				PostMessageOnFacebookDialog.dismiss();
					
			}
		});
	
   
        	PostMessageOnFacebookDialog.show();
   }
	 
	 
	 /**
	  * Lets the user type a custom Facebook post. The dialog closes only after non-blank text is
	  * sent; blank or whitespace-only text keeps it open and shows a toast.
	  */
	 public void ShowPostMesageDialog(){
     	AlertDialog.Builder PostMessageOnFacebookDialogBuilder = new AlertDialog.Builder(mcontext);
     	LayoutInflater factory2 = LayoutInflater.from(mcontext);
     	final AlertDialog PostMessageOnFacebookDialog;
         View view = factory2.inflate(R.layout.facebook_post_message_layout, null) ;
         PostMessageOnFacebookDialogBuilder.setView(view);
         PostMessageOnFacebookDialogBuilder.setCancelable(true);
         PostMessageOnFacebookDialog = PostMessageOnFacebookDialogBuilder.create();
         
         PostMessageOnFacebookDialog.show();
         
         // Kept in fields because postImageOnFacebook reads its caption from Message, so that
         // method needs this dialog to have been shown first.
         chk_Upload_image_Facebook=(CheckBox) view.findViewById(R.id.chk_Attach_imageFb);
         btn_logout=(Button) view.findViewById(R.id.facebookLogoutButton);
         Message = (EditText) view.findViewById(R.id.facebookmessagebox);
         post_message=(Button) view.findViewById(R.id.facebookmessageButton);
      
         post_message.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				 if(Message.getText().toString().trim().length()!=0)
					{
					   // A checked box uploads the app icon with the text as its caption;
					   // otherwise the text alone goes out as a status.set request.
					   if (chk_Upload_image_Facebook.isChecked()) {
	        	   
						   postImageOnFacebook();
	        	   
						   } else {

						   String str = Message.getText().toString();
						   try {
							   Bundle params = new Bundle();
							   mAsyncRunner = new AsyncFacebookRunner(facebook);	        
								 params.putString("method", "status.set");
								 params.putString("status", ""+str);
								 mAsyncRunner.request(null, params, "POST", new WallPostListener());	        								
							   } catch (Exception e) {
								   e.printStackTrace();
								   } 
						   }
					   PostMessageOnFacebookDialog.dismiss();
						}			
				 	else{					
        		   Toast.makeText(mcontext, "blank message can't be Posted....", Toast.LENGTH_SHORT).show();
					}
				}		 
				});
         btn_logout.setOnClickListener(new View.OnClickListener() {
 			
 			public void onClick(View v) {
 				// Unlike the switch-user path in ShowContinueDialog, no progress dialog is shown
 				// here before the logout request starts.
 				mAsyncRunner.logout(mcontext, new LogoutListener()); 
 				PostMessageOnFacebookDialog.dismiss();	
 				}
				});
	}
	 
	 
	 
	 /**
	  * Encodes the app icon as PNG bytes and sends them with photos.upload through the existing
	  * mAsyncRunner, and SampleUploadListener reports the reply. PNG is lossless, so the quality
	  * value 100 has no effect.
	  */
	 public void postImageOnFacebook() {

		 try{
     BitmapFactory.Options options = new BitmapFactory.Options();		    
     Bitmap bi = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.app_icon, options);
     
     ByteArrayOutputStream baos = new ByteArrayOutputStream();		   

     bi.compress(Bitmap.CompressFormat.PNG, 100, baos);
     
     byte[] data = baos.toByteArray();

     Bundle parameters = new Bundle();
     parameters.putString("method", "photos.upload");
     parameters.putString("caption", Message.getText().toString());
     parameters.putByteArray("picture", data);		        
      mAsyncRunner.request(null, parameters,
     "POST", new SampleUploadListener());

		 }catch(Exception e){

      e.printStackTrace();

		 }
	}
	 
	 /**
	  * The preset message for MessageType with the store link appended, as Facebook and Twitter
	  * post it.
	  */
	 public static String getShareMessage()
	 {
			 String Message="";	
				if(MessageType==0)
				{
					Message= "I am listening to "+CurrentTrackNameForSharing+" on "+Utility.ApplicationName+". \n"+Constant.ApplicationUrlOnMarketPlace;
				}
				else{
					Message= "Check out this cool app '"+Constant.DialogTitle+"'.\n"+Constant.ApplicationUrlOnMarketPlace;
				}
			 return Message;
	 }

	 /**
	  * Posts the preset message through the status.set method. Exceptions are swallowed, so a
	  * failed post gives no feedback.
	  */
	 void postMessageonFacebookInBackground()
	 {
		 try {
			 String Message=getShareMessage();
			Bundle params = new Bundle();
			// Rebuilt around the current facebook object so the post uses the latest session;
			// WallPostListener reports the outcome.
			mAsyncRunner = new AsyncFacebookRunner(facebook);	        
	        params.putString("method", "status.set");
	        params.putString("status", ""+Message);
	        mAsyncRunner.request(null, params, "POST", new WallPostListener());	
     	}catch(Exception e){}
	 }
	 
	 
	 
	/**
	 * Handles the "me" response by storing its name field as Facebook_User_Name, which
	 * ConnectFacebook shows next time; a parse error or FacebookError leaves the stored name
	 * unchanged.
	 */
	class FacebookUser implements AsyncFacebookRunner.RequestListener {

		public void onComplete(String response) {
		try {
		// process the response here
		
		JSONObject json = Util.parseJson(response);
		
		final String NAME = json.getString("name");
		
		
		mPrefs = mActivity.getSharedPreferences(PreferenceTag, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();   
        editor.putString("Facebook_User_Name", NAME);
        editor.commit();
	
		
		} catch (JSONException e) {
		} catch (FacebookError e) {
		}
		}

		public void onFacebookError(FacebookError e) {}
		public void onFileNotFoundException(FileNotFoundException e) {}
		public void onIOException(IOException e) {}
		public void onMalformedURLException(MalformedURLException e) {}
		}
	
	
	
	
	
	  private final class LoginDialogListener implements Facebook.DialogListener {
	        /**
	         * Order: the share message is posted first, then the new token and expiry are saved
	         * for SocialNetworkingWithFacebook to restore, then the user's name is fetched. mPrefs
	         * here is the one SocialNetworkingWithFacebook opened before ConnectFacebook.
	         */
	        public void onComplete(Bundle values) {
	            SessionEvents.onLoginSuccess();
	           
	            postMessageonFacebookInBackground();
	            SharedPreferences.Editor editor = mPrefs.edit();

	              editor.putString("access_token", facebook.getAccessToken());
	              editor.putLong("access_expires", facebook.getAccessExpires());
	              
	              editor.commit();
	              mAsyncRunner.request("me", new FacebookUser());
	        }

	        /**
	         * Errors and cancel are only passed on to SessionEvents; nothing is saved or posted.
	         */
	        public void onFacebookError(FacebookError error) {
	            SessionEvents.onLoginError(error.getMessage());
	        }
	        
	        public void onError(DialogError error) {
	            SessionEvents.onLoginError(error.getMessage());
	        }

	        public void onCancel() {
	            SessionEvents.onLoginError("Action Cancelled");
	        }
	    }

	    
	
	
	/**
	 * The runner can call these off the UI thread, so each callback moves to the UI thread before
	 * touching dialogs or toasts; the error callbacks only toast the exception text.
	 */
	class LogoutListener implements AsyncFacebookRunner.RequestListener {
	    
		public void onComplete(String response) {
	        runOnUiThread(new Runnable() {
				public void run() {
					utility.hideProgressDialog();
					SharedPreferences.Editor editor = mPrefs.edit();
	                // Null and 0 are the values SocialNetworkingWithFacebook treats as absent when
	                // it restores the session.
	                editor.putString("access_token", null);
	                editor.putLong("access_expires", 0);
	                editor.commit();					 					    
				    SocialNetworkingWithFacebook();	
					
				}
			});	           	        
	    }

	    public void onIOException(IOException e) {
	        runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mcontext, ""+e.toString(), Toast.LENGTH_SHORT).show();			        
					
				}
			});	        	        
	    }

	    public void onFileNotFoundException(FileNotFoundException e) {
	        runOnUiThread(new Runnable() {
				public void run() {
					
					Toast.makeText(mcontext, ""+e.toString(), Toast.LENGTH_SHORT).show();				        
					
				}
			});	        
	    }

	    public void onMalformedURLException(MalformedURLException e) {
	        runOnUiThread(new Runnable() {
				public void run() {
					
					Toast.makeText(mcontext,""+e.toString(), Toast.LENGTH_SHORT).show();				        
					
				}
			});	        
	    }

	    public void onFacebookError(FacebookError e) {
	        runOnUiThread(new Runnable() {
				public void run() {
					
					Toast.makeText(mcontext,""+e.toString(), Toast.LENGTH_SHORT).show();				        
					
				}
			});	        
	    }
	}
	
	
	/**
	 * Handles the photos.upload reply: a response with a src field counts as success, while a
	 * FacebookError or any other failure, including a missing src, is shown as the exception text.
	 */
	public class SampleUploadListener extends BaseRequestListener 
{

        public void onComplete(final String response) {

            try {

                // process the response here

                JSONObject json = Util.parseJson(response);

                // src is read only to confirm it exists; the toast does not use it.
                final String src = json.getString("src");
				runOnUiThread(new Runnable() {
				public void run() {
				Toast.makeText(mcontext, "Status updated successfully....", Toast.LENGTH_SHORT).show();
				}
				});


            } catch (FacebookError e) {
            	runOnUiThread(new Runnable() {
				public void run() {
				
				Toast.makeText(mcontext,""+e.toString(), Toast.LENGTH_SHORT).show();
				}
				});				

            } catch (Exception e) {
            	runOnUiThread(new Runnable() {
				public void run() {
				
				Toast.makeText(mcontext, ""+e.toString(), Toast.LENGTH_SHORT).show();				
				}
				});

            }

        }

        

        public void onFacebookError(FacebookError error) 
{

        	 runOnUiThread(new Runnable() {
 			public void run() {
 				
 				Toast.makeText(mcontext, ""+error.toString(), Toast.LENGTH_SHORT).show();				        
 				
 			}
 		});
        }
    }
	private final class WallPostListener extends BaseRequestListener {
		   
    	/**
    	 * A plain "true" response means the status was set. Otherwise the body is parsed for
    	 * error_code: 100 gives the already-posted toast, any other code the generic failure
    	 * toast, and a body that fails to parse shows nothing.
    	 */
    	public void onComplete(final String response) {
	        try {
	            runOnUiThread(new Runnable() {
					public void run() {
						
						if(response.equalsIgnoreCase("true")){
							Toast.makeText(mcontext, "Status updated on facebook.", Toast.LENGTH_SHORT).show();
							
						}else{
						try {
						// process the response here
						JSONObject json = Util.parseJson(response);
					final String errorcode = json.getString("error_code");
					
					if(errorcode.equalsIgnoreCase("100")){
						Toast.makeText(mcontext, "Already posted on facebook.", Toast.LENGTH_SHORT).show();
						
					}
					else
					{
						Toast.makeText(mcontext,"unable to update status on facebook.", Toast.LENGTH_SHORT).show();
					}
					
											
					} 
						catch (JSONException e) {
					} 
						catch (FacebookError e) {
					}
						}
					}
				});	        	
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        	return;
	        }		   	        	        
	    }
 
	}




	
	
    
}
