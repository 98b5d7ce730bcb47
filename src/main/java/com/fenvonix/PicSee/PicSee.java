/*
 * Browses a directory of the device's storage and shows its entries in one of three views: a list,
 * an icon grid, or the SeeIcon thumbnail view. The user picks the view from the options menu, and
 * the choice is remembered in this activity's preferences. onCreate resolves the directory from
 * the "strPath" extra or falls back to the external storage root, then SetMode binds the matching
 * view. A tap on an entry reaches myStart with a flag taken from the adapter. Opening a folder
 * starts another instance of this activity, so each directory level sits on the back stack, while
 * opening a picture hands its path to PicView through shared preferences.
 */
package com.fenvonix.PicSee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;

public class PicSee extends Activity {
	private FileList myAdapter=null;
	private IconList myAdapter2=null;
	private ListView myListView=null;
	private GridView myGridView=null;
	private SeeIcon mySeeIcon=null;
	private TextView myTishi=null;
	/**
	 * Set once SeeIcon has been given the directory, so later switches back into mode 3 don't hand
	 * it the path again.
	 */
	private boolean m_bSeeIcon=false;
	private String m_strDir=null;
	/**
	 * Current view: 1 is the list, 2 the icon grid and 3 the thumbnails; the values match the menu
	 * item ids, so a selected id can be stored directly as the mode.
	 */
	private int m_nMode=0;
	/**
	 * False when the directory doesn't exist; SetMode then does nothing, and only the message text
	 * stays visible.
	 */
	private boolean m_bDirOK=false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AdManager.init(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_SECRET", 30, false);
		setContentView(R.layout.main);
	// The ad view is added into the adLayout container and fills it; this needs setContentView to
	// have run first so that findViewById can find the container.
	RelativeLayout.LayoutParams AdLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    LinearLayout footer = (LinearLayout)findViewById(R.id.adLayout);
    AdView adLayout=new AdView(this);
    footer.addView(adLayout, AdLayoutParams);
    footer.invalidate();
		
		myListView=(ListView)findViewById(R.id.myMain); 
		myGridView=(GridView)findViewById(R.id.myGrid);
		mySeeIcon=(SeeIcon)findViewById(R.id.mySeeIcon);
		myTishi=(TextView)findViewById(R.id.myText);
		
		// Instances started by myStart carry the folder to show in this extra; the first launch
		// has none, so it falls back to the external storage root and keeps the plain title.
		m_strDir=getIntent().getStringExtra("strPath");
		if(m_strDir==null){
			File fsd=Environment.getExternalStorageDirectory();
			m_strDir=fsd.getPath();
		}
		else {
			setTitle(getTitle()+" - "+m_strDir.substring(Environment.getExternalStorageDirectory().getPath().length()+1));
			
		}
		
		// Read from this activity's own preferences file, defaulting to the list view; SaveMode
		// writes the same key, so every instance of this activity starts in the last chosen view.
		m_nMode=getPreferences(MODE_PRIVATE).getInt("Mode", 1);
		File ff=new File(m_strDir);
		
		if(ff!=null&&ff.exists()){
			m_bDirOK=true;
			SetMode();
		}
		else {
			// Hides all three views and leaves only the message naming the missing directory.
			myListView.setVisibility(View.GONE); 
			myGridView.setVisibility(View.GONE);
			mySeeIcon.setVisibility(View.GONE);
			myTishi.setVisibility(View.VISIBLE);
			myTishi.setText("目录"+m_strDir+"不存在,请检查！");
			m_bDirOK=false;
		}
		
	}

	public void UpData(int nWhat){
		if(m_nMode!=3){
		}
	}


	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	    super.onCreateOptionsMenu(menu);  
	    menu.add(0,1,0,"列表").setIcon(R.drawable.mlist);
	    menu.add(0,2,0,"图标").setIcon(R.drawable.micon);
	    menu.add(0,3,0,"缩略图").setIcon(R.drawable.mpic);
	    menu.add(0,4,0,"关于").setIcon(R.drawable.info);
	    return true;   
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int nCode=item.getItemId();
		
		switch(nCode){
		case 1:
		case 2:
		case 3:
			// Choosing the view already shown does nothing; otherwise the id becomes the mode,
			// which is saved first and then applied.
			if(m_nMode==item.getItemId()) break;
			m_nMode=item.getItemId();
			SaveMode();
			SetMode();
			break;
		case 4:
			{
			showDialog(0);
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Shows exactly one of the three views for m_nMode and hides the other two. Each adapter is
	 * built on first use and kept, so switching back to a view reuses the entries it already
	 * loaded; the click listener is attached again on every call.
	 */
	private void SetMode(){
		if(m_bDirOK){
			if(m_nMode==1){
				if(myAdapter==null) myAdapter=new FileList(getApplicationContext(),m_strDir,1);
				myListView.setAdapter(myAdapter);
				myGridView.setVisibility(View.GONE);
				mySeeIcon.setVisibility(View.GONE);
				myListView.setVisibility(View.VISIBLE);
				
				myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
						// The adapter supplies both the entry's path and its flag, and myStart
						// turns them into opening a folder, showing a picture or going back up.
						int nFlag=myAdapter.GetFlag(position);
						myStart(myAdapter.GetFileName(position),nFlag);
					}
				});
	
	
			}
			else if(m_nMode==2){
				if(myAdapter2==null) myAdapter2=new IconList(getApplicationContext(),m_strDir,2);
				myGridView.setAdapter(myAdapter2);
	
				myListView.setVisibility(View.GONE); 
				mySeeIcon.setVisibility(View.GONE);
				myGridView.setVisibility(View.VISIBLE);
	
				myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
						int nFlag=myAdapter2.GetFlag(position);
						myStart(myAdapter2.GetFileName(position),nFlag);
					}
				});
	
			}
			else if(m_nMode==3){
	
				if(!m_bSeeIcon) {
					mySeeIcon.SetStrPath(m_strDir,this);
					m_bSeeIcon=true;
				}
				myListView.setVisibility(View.GONE); 
				myGridView.setVisibility(View.GONE);
				mySeeIcon.setVisibility(View.VISIBLE);
				
				// Requests a redraw now that the view is visible.
				mySeeIcon.invalidate();
	
			}
		}
	}
	
	private void SaveMode(){
		// commit writes synchronously before returning, so the mode is stored before SetMode runs.
		SharedPreferences settings =getPreferences(MODE_PRIVATE);  
		SharedPreferences.Editor editor = settings.edit();  
		editor.putInt("Mode", m_nMode);  
		editor.commit(); 
	}
	
	@Override
	protected Dialog onCreateDialog(int nCode){
		// The activity keeps this dialog after the first showDialog(0), so the storage figures are
		// measured once and are not refreshed when the dialog is opened again.
		Dialog dlg=new AlertDialog.Builder(PicSee.this)
		.setIcon(R.drawable.icon2)
    .setTitle("看图大师")
    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int whichButton){
							dialog.cancel();
						}
				})
    .setMessage("系统内存:"+String.valueOf(getTotalInternalMemorySize())+"MB\n"+
    		"可用内存:"+String.valueOf(getAvailableInternalMemorySize())+"MB\n"+
    		"外部存储:"+String.valueOf(getTotalExternalMemorySize())+"MB\n"+
    		"剩余存储:"+String.valueOf(getAvailableExternalMemorySize())+"MB\n\n"+
    		"版本:1.2.0\n支持:help@mail.example").create();
		return dlg;
	}
	
	/**
	 * Free space on the data partition in whole megabytes: available blocks times block size,
	 * divided by 1048576 (1024×1024) with the remainder dropped. For example, 262144 free blocks
	 * of 4096 bytes give 1073741824 bytes, which is 1024 MB. The product is taken in long before
	 * dividing.
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize/1048576;
	}

	/**
	 * Same calculation using the total block count, which gives the partition's full size in MB.
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize/1048576;
	}
	/**
	 * Only mounted external storage is measured; any other state makes both external helpers
	 * return 0.
	 */
	public static boolean externalMemoryAvailable() {
	    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableExternalMemorySize() {
	    if (externalMemoryAvailable()) {
	        File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks();
	        return availableBlocks * blockSize/1048576;
	    } else {
	        return  0;
	    }
	}

	public static long getTotalExternalMemorySize() {
	    if (externalMemoryAvailable()) {
	        File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long totalBlocks = stat.getBlockCount();
	        return totalBlocks * blockSize/1048576;
	    } else {
	        return 0;
	    }
	}
	
	
	
	@Override
	public void onDestroy(){
		// Lets SeeIcon release what it holds before the activity goes away; this is skipped if the
		// view was never found.
		if(null!=mySeeIcon)
		mySeeIcon.myDes();
		super.onDestroy();
	}
	
	// nFlag: 0 opens a folder, 1-4 shows a picture, 5 goes back up
	public void myStart(String strName,int nFlag){
		if(nFlag==0){
			// Starts a new instance of this activity on the folder's path; when that instance
			// finishes, the user returns to this one.
			Intent tempTent=new Intent();
			tempTent.putExtra("strPath", strName);
			tempTent.setClassName("com.fenvonix.PicSee",
					"com.fenvonix.PicSee.PicSee");
			startActivity(tempTent);
		} else if(nFlag>0&&nFlag<5){
			// The picture's path goes through the shared preferences file rather than the intent,
			// because PicView reads it from this same file and key in its onCreate.
			SharedPreferences mySp=getApplicationContext().getSharedPreferences("com.fenvonix.PicSee",MODE_PRIVATE);
			SharedPreferences.Editor myed=mySp.edit();
			myed.putString("strFileName", strName);
			myed.commit();
			Intent tempTent=new Intent();
			tempTent.setClassName("com.fenvonix.PicSee",
					"com.fenvonix.PicSee.PicView");
			startActivity(tempTent);
		} else if(nFlag==5){
			// Closing this instance reveals the parent folder's instance below it on the back
			// stack; on the first instance, this leaves the browser.
			finish();
		}
	}

}
