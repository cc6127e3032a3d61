/*
 * Shows the rows of the ContactDB table in a list and lets the user change them. Rows are added by
 * hand from two text fields, imported from the system contacts on a background thread, deleted or
 * previewed from a long-press menu, and given a picture by tapping a row. myCursor holds the
 * current query, and every list position is used as a position in it, so showAll must run again
 * after each table change. A picture pick is a round trip: the tap stores the row in selectItem
 * and asks the picker to write CallerPicture/<number>.caller on external storage, and
 * onActivityResult then stores that same path in the row.
 */
package tw.belrovo.FullScreenCallerPicture21;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactList extends Activity 
{
	private Button selectContactButn, addContactButn;
	private ProgressDialog m_Dialog;
	private ListView myListView;

	/**
	 * Request codes; onActivityResult compares reqCode with them to choose which branch handles a
	 * returned result.
	 */
	private static int PICK_CONTACT = 33;
	private int PICK_PICTURE = 5;
	private Cursor myCursor;
	private Intent myData;
	/**
	 * Position in myCursor of the row whose picture is being picked; it is set on tap and read
	 * again when the picker returns.
	 */
	private int selectItem = 0;

	/**
	 * Screen size in pixels, used to ask for a crop at twice the screen size, e.g. 960 by 1600 for
	 * a 480 by 800 screen.
	 */
	private int vWidth;  
    private int vHeight;
	
	/**
	 * Built while the activity is constructed on the UI thread, so the import thread's empty
	 * message makes showAll run there; the message content is ignored.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) {
		    // process incoming messages here
			showAll();
		}
	};
	
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        /* Request for no title bar */  		
		requestWindowFeature( Window.FEATURE_NO_TITLE );
    
        setContentView(R.layout.contact_list);
        
        selectContactButn = (Button) findViewById(R.id.selectContactButn);
        addContactButn = (Button) findViewById(R.id.addContactButn);
        
        myListView = (ListView) findViewById(R.id.myListView);
        
        // 設定顯示器物件  
        DisplayMetrics dm = new DisplayMetrics();  
           
        // 取得螢幕大小  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
           
        // 設定螢幕大小到變數中  
        vWidth = dm.widthPixels;  
        vHeight = dm.heightPixels;  
        
        // The row chosen for the picker is kept when the activity is recreated while it is open.
        if(savedInstanceState != null)
        	selectItem = savedInstanceState.getInt("selectItem");
        
        // Fills myCursor before any listener below can read it by position.
        showAll();
	    
        SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
        
        // The hint shows while "contactList" is unset or true; committing false afterwards keeps
        // it from appearing again.
        if(settings.getBoolean("contactList", true))
        {
        	   AlertDialog.Builder  builder=new  AlertDialog.Builder( this );  
        	   builder.setMessage( this.getString(R.string.contact_list_msg) );  
        	   builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {    
        	    public void onClick(DialogInterface dialog, int which){} }
        	   );  
        	   builder.create().show();  
        	   
	        settings.edit().putBoolean("contactList", false).commit();
	    }
	    
	    // Both fields must be non-empty. The number is stored exactly as typed, while the import
	    // and the call lookup remove '-' first.
	    addContactButn.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				EditText nameEdit = (EditText) findViewById(R.id.nameEdit);
				EditText numberEdit = (EditText) findViewById(R.id.numberEdit);
		        
				if(!nameEdit.getText().toString().equals("") && !numberEdit.getText().toString().equals(""))
				{
	    			// insert to Contact DB
		    		ContactDB myContactDB = new ContactDB(ContactList.this);
		        	// Empty URI and picture paths make showAll give this row the no-picture icon.
		        	myContactDB.insert( "", nameEdit.getText().toString(), numberEdit.getText().toString(), "", "" );

		        	nameEdit.setText( "" );
		        	numberEdit.setText( "" );
		        	
		            myContactDB.close();
		            
		            showAll();
	    		}
				else
				{
					Toast.makeText(ContactList.this, "Name and Mobile must be inserted.", Toast.LENGTH_LONG).show();
				}
			}
    	});
    	
    	/* Add a OnItemClickListener to the list view */
    	myListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The list is built with one item per cursor row in cursor order, so the list
				// position is also the cursor position.
				selectItem = position;
				
				myCursor.moveToPosition( selectItem );
		        
		        File SDCardpath = Environment.getExternalStorageDirectory();
				
				// The folder must exist before the picker is asked to write its output file into
				// it.
				File myDataPath = new File(SDCardpath.getAbsolutePath() + "/CallerPicture");
				/* 若指定Data資料夾路徑不存在則自動產生此資料夾  */
				if(!myDataPath.exists()) 
				{ 
					myDataPath.mkdirs(); 
				}
				
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);  
			    intent.setType("image/*");  
			    // Extras passed to the picking app: a crop request, the wanted output size and, in
			    // output, the file to write the result to.
			    intent.putExtra("crop", "true");  
			    intent.putExtra("outputX", vWidth * 2);  
			    intent.putExtra("outputY", vHeight * 2);  
			    // The file is named after the number in column 3, so rows that share a number
			    // share one picture file.
			    intent.putExtra("output", Uri.fromFile( new File(SDCardpath.getAbsolutePath() + "/CallerPicture/" + myCursor.getString(3) + ".caller")));		     
			    
		        startActivityForResult(intent, PICK_PICTURE);
			}
    	});
    	
    	// Item ids 0 (delete) and 1 (preview) are the ids onContextItemSelected tests.
    	myListView.setOnCreateContextMenuListener( new View.OnCreateContextMenuListener()
    	{
    		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        	{
        	    menu.add(0,0,0,ContactList.this.getString(R.string.delete));
        	    menu.add(0,1,1,ContactList.this.getString(R.string.preview));
        	}
    	});
    	
    	selectContactButn.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				m_Dialog = ProgressDialog.show(ContactList.this, 
						getString(R.string.import_contacts),
				        getString(R.string.importing), true);

				// The import runs off the UI thread. The dialog is dismissed in finally so it
				// closes even if the import throws; the list is refreshed only on success, and a
				// failure is told in a toast.
				new Thread() {
				    public void run() {

				        try 
				        {
				            synchorizeToDB();
				            // The empty message reaches handler, which refreshes the list on the
				            // UI thread.
				            handler.sendEmptyMessage(0);
				        }
				        catch (Exception e) 
				        {
				              e.printStackTrace();
				              runOnUiThread(new Runnable() {
				                  public void run() {
				                      Toast.makeText(ContactList.this, "Import failed.", Toast.LENGTH_LONG).show();
				                  }
				              });
				        }
				        finally 
				        {
				              m_Dialog.dismiss(); 
				        }
				    }
				}.start();
			}
    	});
    }
	
	// init menu option
	public boolean onCreateOptionsMenu( Menu menu ) 
	{
    	// Item id 0 opens the Config activity and id 1 opens a store search; onOptionsItemSelected
    	// switches on these ids.
    	menu.add( 0, 0, 0, getString(R.string.setting) ).setIcon(R.drawable.ic_menu_preferences);
    	menu.add( 0, 1, 1, getString(R.string.more_apps) ).setIcon(android.R.drawable.ic_menu_more);
		return super.onCreateOptionsMenu( menu );
	}

	// Menu Item selected
	public boolean onOptionsItemSelected( MenuItem item ) 
	{
		switch ( item.getItemId() ) 
		{
		case 0:
			Intent configIntent = new Intent();
			configIntent.setClass( ContactList.this, Config.class );
			configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ContactList.this.startActivity(configIntent);
			break;
        case 1:
        	Uri uri = Uri.parse("market://search?q=pub:ExampleDev");
        	Intent it = new Intent(Intent.ACTION_VIEW,uri);
        	startActivity(it);
        	break;
		}
		
		return super.onOptionsItemSelected( item );

	}
	
	/**
	 * Merges the system contacts into ContactDB, one row per phone number. Each number with '-'
	 * removed is looked up; if a row exists, only its name is refreshed when it differs, keeping
	 * URI, number and picture path but clearing the thumbnail path; otherwise a row with empty URI
	 * and pictures is inserted. For example, contact Ann with 555-1234 and no row for 5551234
	 * inserts ("", "Ann", "5551234", "", ""). No row is deleted here, and the method runs on the
	 * import thread.
	 */
	public void synchorizeToDB() 
	{
		// A tool to get Contacts
		ContentResolver cr = getContentResolver();

	    // Only _id and display_name are fetched, so column 1 is the display name.
	    Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id", "display_name"}, null, null, null);

	    for(int i = 0; i < cur.getCount(); ++i)
	    {
	    	cur.moveToPosition( i );
	    	
	    	// Contacts without a display name are skipped together with their numbers.
	    	if (null != cur.getString(1))
	    	{
		    	   
		    	final int contactId = cur.getInt(cur.getColumnIndex("_id"));
		        final String pName = cur.getString(cur.getColumnIndex("display_name"));
		        
				// Get Mobile Number
		        Cursor phones = getContentResolver().query(
		        		ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
		                null, 
		                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, 
		                null, 
		                null);
		       
		        List<String> pNumberList = new ArrayList<String>();
		        if(phones != null)
		        {
		            for (int j = 0; j < phones.getCount(); j++) 
		            {
		                phones.moveToPosition(j);
		                // For phone rows the data1 column holds the number.
		                pNumberList.add(phones.getString(phones.getColumnIndex("data1")));
		            }
		            phones.close();
		        }
		       
		        // One helper per contact, closed after all of that contact's numbers are merged.
		        ContactDB myContactDB = new ContactDB(this);
		        for (String pNumber : pNumberList) 
		        {
		          pNumber = pNumber.replaceAll("-", "");
		          
		          Cursor contactCursor = myContactDB.getContact(pNumber);
		    	  
		    	  // Only the first row matching the number is looked at; further rows with the
		    	  // same number stay as they are.
		    	  if(contactCursor.getCount() > 0)
		    	  {
		    		  contactCursor.moveToFirst();
		    		  
		    		  if(!pName.equals(contactCursor.getString(2)))
		    		  {
		    			  // The name is replaced; URI, number and picture path are copied back
		    			  // from the row, and the thumbnail path is cleared.
		    			  myContactDB.update( contactCursor.getInt(0), contactCursor.getString(1), pName, contactCursor.getString(3), contactCursor.getString(4), "" );
		    		  }
		    	  }
		    	  else
		    	  {
		    		  myContactDB.insert( "", pName, pNumber, "", "" );
		    	  }
		    	  contactCursor.close();
		        }
		        
		        myContactDB.close();
	    	}
	    }
	    cur.close();
	}
            
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Paired with the restore of selectItem in onCreate.
        outState.putInt("selectItem", selectItem);
    }
    
    public void onDestroy() 
    {
        super.onDestroy();
    }
    
    // action when menu slected
	public boolean onContextItemSelected(MenuItem item)
	{
		// Delete: the long-pressed list position selects the row in myCursor, and the row with its
		// _id from column 0 is removed; showAll then queries again so list positions match the
		// table.
		if ( item.getItemId() == 0 ) 
		{
			ContactDB myContactDB = new ContactDB(this);
			
			int selectedPosition = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
			
			myCursor.moveToPosition( selectedPosition );
			
			myContactDB.delete( myCursor.getInt(0) );
		
			myContactDB.close();
			
			showAll();
		}
        else if( item.getItemId() == 1 )
        {
        	// Preview: sends number, name and picture path of the long-pressed row to ExampleShow,
        	// which reads these three extras.
        	int selectedPosition = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
			
			myCursor.moveToPosition( selectedPosition );
        	
        	Intent showPicIntent = new Intent();
			showPicIntent.setClass(this, ExampleShow.class);
			showPicIntent.putExtra("phoneNumber", myCursor.getString(3));
			showPicIntent.putExtra("name", myCursor.getString(2));
			showPicIntent.putExtra("picturePath", myCursor.getString(4));
			showPicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(showPicIntent);
        }

		return super.onContextItemSelected(item);
	}
	
	/**
	 * Closes myCursor and replaces it with a fresh query, which all later position lookups use.
	 * The icon shows whether a picture path is set.
	 */
	public void showAll()
	{
		ContactDB myContactDB = new ContactDB(this);
		if(myCursor != null)
			myCursor.close();
		// Columns follow the table order: 0 _id, 1 URI, 2 name, 3 number, 4 picture path, 5
		// thumbnail path; rows are sorted by name.
		myCursor = myContactDB.select();
		
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
		for(int i = 0; i < myCursor.getCount(); i++)
		{
			myCursor.moveToPosition( i );
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			// A row counts as having a picture once its path is non-empty, as set after a picture
			// pick; such rows get androidsmallicon, the others get a.
			if( !myCursor.getString(4).equals("") )
				map.put("ItemImage", R.drawable.androidsmallicon);//添加圖像資源的ID
			else
				map.put("ItemImage", R.drawable.a);//添加圖像資源的ID
			
			map.put("ItemTitle", myCursor.getString(2));//按序號做ItemText  
			map.put("ItemText", myCursor.getString(3));
			listItem.add(map);
		}
		
		// Create listItemAdapter
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,// 資料來源     
                R.layout.list_items,//ListItem的XML實現  
                
                //動態陣列與ImageItem對應的子項      
                new String[] {"ItemImage","ItemTitle", "ItemText"},   
                
                //ImageItem的XML檔案裡面的一個ImageView,兩個TextView ID  
                new int[] {R.id.ItemImage,R.id.ItemTitle,R.id.ItemText}  
                );  
		
		// Add and Show the list of friends on the screen
		myListView.setAdapter(listItemAdapter);
		
		myContactDB.close();       
	}
    
	public void onActivityResult(int reqCode, int resultCode, Intent data) 
    {
        super.onActivityResult(reqCode, resultCode, data);
        
        // A picked contact is stored with its content URI, display name and first phone number
        // with '-' removed; a contact with no phone, or a null number, is stored with an empty
        // number.
        if (resultCode == RESULT_OK && reqCode == PICK_CONTACT) 
        {
        	Uri contactData = data.getData();
        	Cursor c =  managedQuery(contactData, null, null, null, null);
        	c.moveToFirst();
	        //Get contact name
	        String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
	        
        	final int contactId = c.getInt(c.getColumnIndex("_id"));
	        
        	// Get Mobile Number
	        Cursor phones = getContentResolver().query(
	        		ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
	                null, 
	                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, 
	                null, 
	                null);
	        
	        String number = "";
	        if(phones.getCount() > 0) 
	        {
	            phones.moveToFirst();  
	            
	            number = phones.getString(phones.getColumnIndex("data1"));  
	        }
	        
	        if(number == null) 
	        	number = "";
	        
	        if (name == null) 
	        {
	          number = "";
	        }
	        
	        ContactDB myContactDB = new ContactDB(this);
        	myContactDB.insert( contactData.toString(), name, number.replaceAll("-", ""), "", "" );
        	
            myContactDB.close();
            
            showAll();
        }
        else if (resultCode == RESULT_OK && reqCode == PICK_PICTURE) 
        {
        	
        	// selectItem still points at the tapped row, so that row gets the path the picker was
        	// told to write; URI, name and number are kept and the thumbnail path is cleared.
        	myCursor.moveToPosition( selectItem );
        	
        	File SDCardpath = Environment.getExternalStorageDirectory();
			
			File myDataPath = new File(SDCardpath.getAbsolutePath() + "/CallerPicture");
			/* 若指定Data資料夾路徑不存在則自動產生此資料夾  */
			if(!myDataPath.exists()) 
			{ 
				myDataPath.mkdirs(); 
			}

        	ContactDB myContactDB = new ContactDB(this);
        	myContactDB.update( myCursor.getInt(0), 
        						myCursor.getString(1), 
        						myCursor.getString(2), 
        						myCursor.getString(3), 
        						SDCardpath.getAbsolutePath() + "/CallerPicture" + "/" + myCursor.getString(3) + ".caller", 
        						"" );
            
            myContactDB.close();
            
            showAll();
        }
    }
	
	/**
	 * Returns the MediaStore DATA column of the first row found for the URI, which for images is a
	 * file path.
	 */
	public String getRealPathFromURI(Uri contentUri) 
    {
       String[] proj = { MediaStore.Images.Media.DATA };
       Cursor cursor = managedQuery(contentUri, proj, null, null, null);
       int column_index = cursor
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
       cursor.moveToFirst();
       return cursor.getString(column_index);
    }
}
