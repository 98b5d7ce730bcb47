/*
 * Shows one picture full screen in MainView, with an options menu to toggle the orientation, set
 * the picture as wallpaper or view its properties. The file path arrives in the shared preferences
 * key that PicSee.myStart writes, not in the intent. Before each rotation, the path is written
 * back to that key so the recreated activity reloads the same picture. The wallpaper and
 * properties actions go through dialogs built in onCreateDialog.
 */
package com.fenvonix.PicSee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.youmi.android.AdView;

public class PicView extends Activity {
	private MainView myMain=null;
	/**
	 * True when the screen is landscape; it is recomputed from the display metrics each time the
	 * activity is created, including after a rotation.
	 */
	private boolean m_bRoto=false;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Full screen and no title must be requested before setContentView, otherwise
		// requestWindowFeature throws.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		

		DisplayMetrics dm=getApplicationContext().getResources().getDisplayMetrics();
		// A square screen, with equal width and height, counts as landscape.
		if(dm.widthPixels<dm.heightPixels){
			m_bRoto=false;
		}
		else {
			m_bRoto=true;
		}
		
		setContentView(R.layout.main3);
		
		
   	RelativeLayout.LayoutParams AdLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    LinearLayout footer = (LinearLayout)findViewById(R.id.adLayout2);
    AdView adLayout=new AdView(this);
    footer.addView(adLayout, AdLayoutParams);
    footer.invalidate();

		
		myMain=(MainView)findViewById(R.id.myPicView);
 		
		
		SharedPreferences mySp=getApplicationContext().getSharedPreferences("com.fenvonix.PicSee",MODE_PRIVATE);
 		// Defaults to an empty string when no path has been stored.
 		String str=mySp.getString("strFileName", "");
 		
		if(str!=null){
			myMain.SetFileName(str);
			myMain.SetButtonOn();
		}
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	    super.onCreateOptionsMenu(menu);  
		menu.add(0, 1, 0, "旋转").setIcon(R.drawable.roto);
	    menu.add(0,2,0,"墙纸").setIcon(R.drawable.pic);
	    menu.add(0,3,0,"属性").setIcon(R.drawable.info);
	    return true;   
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case 1:
			// Flips the flag, saves MainView's current file name, then requests the opposite
			// orientation. The orientation change recreates the activity, and its onCreate reads
			// this saved path.
			m_bRoto=!m_bRoto;
			SharedPreferences mySp=getApplicationContext().getSharedPreferences("com.fenvonix.PicSee",MODE_PRIVATE);
			SharedPreferences.Editor myed=mySp.edit();
			myed.putString("strFileName", myMain.m_strName);
			myed.commit();
			
			if(m_bRoto){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case 2:
			// While MainView's m_bSetPaper is set, only the wait message is shown; otherwise the
			// user must confirm before SetPaper runs.
			if(myMain.m_bSetPaper) showDialog(2);
			else {
				showDialog(0);
			}
			break;
		case 3:
			// Built anew each time, so the properties are those of the picture shown now.
			removeDialog(1);
			showDialog(1);
			break;
		default:
			break;
		}
		return true;
	}


	/**
	 * Dialog ids: 0 confirms setting the wallpaper, 1 shows the file name, size, dimensions and
	 * date from MainView, and 2 asks the user to wait. The activity keeps each dialog after it is
	 * first created; the properties dialog is removed before it is shown, so its text is assembled
	 * each time.
	 */
	@Override
	protected Dialog onCreateDialog(int nCode){
		Dialog dlg=null;
		switch(nCode){
		case 0:
			dlg=new AlertDialog.Builder(PicView.this)
			.setIcon(R.drawable.icon2)
	    .setTitle("看图大师")
	    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int whichButton){
					myMain.SetPaper();
							}
					})
	    .setNegativeButton("取消", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int whichButton){
	      	dialog.cancel();
	    	}})
	    .setMessage("确定要把这张图设为墙纸吗？").create();
			break;
		case 1:
			dlg=new AlertDialog.Builder(PicView.this)
			.setIcon(R.drawable.icon2)
	    .setTitle("看图大师")
	    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int whichButton){
					dialog.cancel();
							}
					})
	    .setMessage("文件:"+myMain.GetFileName()+"\n大小:"+myMain.GetSize()+"\n尺寸:"+myMain.GetWH()+"\n日期:"+myMain.GetDate()+"\n\n版本:1.2.0\n支持:help@mail.example").create();
			break;
			
		case 2:
			dlg=new AlertDialog.Builder(PicView.this)
			.setIcon(R.drawable.icon2)
	    .setTitle("看图大师")
	    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int whichButton){
					dialog.cancel();
							}
					})
	    .setMessage("当前系统正在设置墙纸，请稍候。").create();
			break;

		}
		return dlg;
	}

}
