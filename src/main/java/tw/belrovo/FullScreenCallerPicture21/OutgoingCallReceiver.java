/*
 * Opens the full-screen ShowPicture activity for a call whose number has a row in ContactDB,
 * driven by two broadcasts and by state kept in the default preferences. A new outgoing call only
 * stores the dialed number under "phoneNumber"; the later phone-state change to off-hook reads it
 * back and shows the picture. Ringing sets "incoming" so the off-hook of an answered incoming call
 * shows nothing more, and idle clears it. The master switch "isOpened" and the "IncomingCall" and
 * "OutgoingCall" switches all default to on.
 */
package tw.belrovo.FullScreenCallerPicture21;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class OutgoingCallReceiver extends BroadcastReceiver 
{
	private Context myContext;
	private String myNumber, myName, myPicturePath;
	
	/**
	 * Looks up the number with '-' removed and takes name and picture path from the first matching
	 * row; with no row the name stays empty and nothing is shown. The values go into fields
	 * because the thread below reads them.
	 */
	public void showPicture(Context context, String number, boolean incommingCall)
	{
		myContext = context;
		
    	ContactDB contactDB = new ContactDB(context);
    	String name = "";
    	String picturePath = "";
    	
    	Cursor contactCursor = contactDB.getContact(number.replaceAll("-", ""));
		
    	if(contactCursor.getCount() > 0)
		{
		    contactCursor.moveToFirst();
		    
		    name = contactCursor.getString(2);
		    picturePath = contactCursor.getString(4);
		}
    	
    	contactCursor.close();
    	contactDB.close();
    	if( name.equals("") )
    		return;
    	
    	myNumber = number;
    	myName = name;
    	myPicturePath = picturePath;
    	
    	if( incommingCall )
        {
            try
            {
                // For an incoming call the calling thread waits one second before the activity is
                // started.
                Thread.sleep( 1000 );
            }
            catch (Exception e)
            {
                    e.printStackTrace();
            }
        }
    	
        new Thread()
        {
            public void run()
            {
                try
                {
                	Intent showPicIntent = new Intent();
	    			showPicIntent.putExtra("phoneNumber", myNumber);
	    			showPicIntent.putExtra("name", myName);
	    			showPicIntent.putExtra("picturePath", myPicturePath);
	    			showPicIntent.setClass(myContext, ShowPicture.class);
	    			// NEW_TASK is needed because the activity is started from a receiver context,
	    			// not from an activity.
	    			showPicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					myContext.startActivity(showPicIntent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();  
                
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		if( settings.getBoolean("isOpened", true) )
		{
			if (intent.getAction().equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL")) 
			{
		        Log.i("ACTION_NEW_OUTGOING_CALL", "ExampleDev");
		        String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			    
			    // commit writes synchronously, so the number is stored before the later off-hook
			    // broadcast reads it.
			    settings.edit().putString("phoneNumber", phoneNumber).commit();
			}
			else
			{
			    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			    
			    switch (tm.getCallState()) 
			    {
			        case TelephonyManager.CALL_STATE_RINGING:
			        	
			        	settings.edit().putBoolean("incoming", true).commit();
			        	
			        	if(settings.getBoolean("IncomingCall", true))
			        	{
			        		String incomingNumber = intent.getStringExtra("incoming_number");
			        		
			        		// A withheld number arrives as null, and nothing is shown for it.
			        		if(incomingNumber != null)
			        			showPicture(context, incomingNumber, true);
			        	}
			        	
			        	break;
			            
			        case TelephonyManager.CALL_STATE_OFFHOOK:
			        	// Skipped while "incoming" is true, so only an outgoing call reaches this
			        	// branch.
			        	if(!settings.getBoolean("incoming", false))
			        	{
			        		if(settings.getBoolean("OutgoingCall", true))
			        		{
				        		String outgoingNumber = settings.getString("phoneNumber", "");
				        		
				        		showPicture(context, outgoingNumber, false);
				        	}
			        	}
			        	
			        	break;
			        
			        case TelephonyManager.CALL_STATE_IDLE:
			        	
			        	settings.edit().putBoolean("incoming", false).commit();
			        	
			        	break;
			  }
			}
		}
	}
}
