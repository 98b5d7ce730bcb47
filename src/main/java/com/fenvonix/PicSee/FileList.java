/*
 * Builds a list adapter over a single directory. The constructor scans the path once and keeps
 * subdirectories and files whose last three characters are jpg, png, gif or bmp in any case.
 * Unless the path equals the literal root string, it also puts a ".." entry first. Each entry gets
 * a type flag. getView draws each row from that list, with an icon chosen by the flag and, for
 * image files, the size in KB. GetFlag and GetFileName turn a position back into its type and
 * absolute path. The list does not change after construction.
 */
package com.fenvonix.PicSee;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FileList extends BaseAdapter {
	
	private LayoutInflater mInflater;  
	
	// nFlag 0 is dir, 1 is .jpg, 2 is .png, 3 is .gif, 4 is .bmp, 5 is .. up menu
	static class myFileInfo {
		String strName;
		String strFullName;
		int nFlag;
		int nSize;
	}
	
	/**
	 * Icons are indexed directly by nFlag, so the order of the assignments in the constructor must
	 * match the flag values 0 to 5.
	 */
	private Bitmap[] mPicBit = new Bitmap[6]; 
	/**
	 * Rows in display order: list-view position i is element i here.
	 */
	private ArrayList<myFileInfo> arInfo = new ArrayList(50);
	/**
	 * Stays 0 when the path does not exist, because the constructor returns before setting it from
	 * arInfo.
	 */
	private int nFileCount;
	private boolean m_bRoot;

	public FileList(Context context,String strPath,int nFlag)  
	{  
	    mInflater = LayoutInflater.from(context);  
	    
	    mPicBit[0] = BitmapFactory.decodeResource(context.getResources(),R.drawable.mydir);
	    mPicBit[1] = BitmapFactory.decodeResource(context.getResources(),R.drawable.myjpg);
	    mPicBit[2] = BitmapFactory.decodeResource(context.getResources(),R.drawable.mypng);
	    mPicBit[3] = BitmapFactory.decodeResource(context.getResources(),R.drawable.mygif);
	    mPicBit[4] = BitmapFactory.decodeResource(context.getResources(),R.drawable.mybmp);
	    mPicBit[5] = BitmapFactory.decodeResource(context.getResources(),R.drawable.myup);
	    
	    File myFile = new File(strPath);    
	    //并且获取该目录下的所有文件（包括目录） 
	    if(strPath.compareToIgnoreCase("\\sdcard\\") == 0)
	    	m_bRoot = true;
	    else
	    	m_bRoot = false;
	    
	    if (myFile == null){
	    	nFileCount = 0;
	    	return;
	    }
	    // A missing path gives an empty adapter with no up entry.
	    if (!myFile.exists()){
	    	nFileCount = 0;
	    	return;
	    }
	    
	    if (!m_bRoot)
	    {
	    	// Put first, so it is always position 0 when present. Its full name is a fixed marker
	    	// rather than a path, so test for flag 5 before treating GetFileName as a file.
	    	myFileInfo mm = new myFileInfo();
	    	mm.nFlag = 5;
	    	mm.strName = "..";
	    	mm.strFullName = "...";
	    	arInfo.add(mm);
	    }
	    		
	    // listFiles returns null for a path that is not a readable directory. The loop guard then
	    // adds nothing, leaving at most the up entry. Entries keep listFiles order and are not
	    // sorted.
	    File[] Files = myFile.listFiles();
	    //遍历 
	    for (int i = 0 ; Files != null && i < Files.length; i++){
	      if(Files[i].isDirectory()) {
	        //过滤得到目录
	    	  myFileInfo tempInfo = new myFileInfo();
	    	  tempInfo.nFlag = 0;
	    	  tempInfo.strName = Files[i].getName();
	    	  tempInfo.strFullName = Files[i].getAbsolutePath();
	    	  arInfo.add(tempInfo);
	      }
	      else
	      {
	    	  String strTemp = Files[i].getName();
	    	  strTemp.trim();
	    	  int len = strTemp.length();
	    	  String ext = "";
	    	  // Names of three characters or fewer keep the empty extension, match no type below
	    	  // and are left out, as is any other file that matches none of the four types.
	    	  if (len>3)
	    	  {
	    		  // For "photo.JPG" (length 9) this is substring(6, 9), "JPG", which matches jpg
	    		  // below because the compare ignores case.
	    		  ext = strTemp.substring(len-3, len);
	    		  ext.toLowerCase();
	    	  }
	    	  if (ext.compareToIgnoreCase("jpg") == 0)
	    	  {
	    		  myFileInfo tempInfo = new myFileInfo();
		    	  tempInfo.nFlag = 1;
		    	  // Integer division truncates: a 2500-byte file is stored as 2, and anything
		    	  // under 1024 bytes as 0.
		    	  tempInfo.nSize = (int) (Files[i].length()/1024);
		    	  tempInfo.strName = Files[i].getName();
		    	  tempInfo.strFullName = Files[i].getAbsolutePath();
		    	  arInfo.add(tempInfo);
	    	  }
	    	  else
	    	  if (ext.compareToIgnoreCase("png") == 0)
	    	  {
	    		  myFileInfo tempInfo = new myFileInfo();
		    	  tempInfo.nFlag = 2;
		    	  tempInfo.nSize = (int) (Files[i].length()/1024);
		    	  tempInfo.strName = Files[i].getName();
		    	  tempInfo.strFullName = Files[i].getAbsolutePath();
		    	  arInfo.add(tempInfo);
	    	  }
	    	  else
		    	  if (ext.compareToIgnoreCase("gif") == 0)
		    	  {
		    		  myFileInfo tempInfo = new myFileInfo();
			    	  tempInfo.nFlag = 3;
			    	  tempInfo.nSize = (int) (Files[i].length()/1024);
			    	  tempInfo.strName = Files[i].getName();
			    	  tempInfo.strFullName = Files[i].getAbsolutePath();
			    	  arInfo.add(tempInfo);
		    	  }
	    	  else
		    	  if (ext.compareToIgnoreCase("bmp") == 0)
		    	  {
		    		  myFileInfo tempInfo = new myFileInfo();
			    	  tempInfo.nFlag = 4;
			    	  tempInfo.nSize = (int) (Files[i].length()/1024);
			    	  tempInfo.strName = Files[i].getName();
			    	  tempInfo.strFullName = Files[i].getAbsolutePath();
			    	  arInfo.add(tempInfo);
		    	  }
	      }
	    }
	    
	    nFileCount = arInfo.size();
	} 
	
	public int getCount() {  
	    return nFileCount;  
	}  
	
	/**
	 * Returns the position itself, not the entry. Row data comes from GetFlag and GetFileName.
	 */
	public Object getItem(int pos) {  
	    return pos;  
	}   
	
	public long getItemId(int pos) {  
	    return pos;  
	}  
	
	public View getView(int pos, View convertView, ViewGroup parent)  
	{  
		  
	    ViewHolder holder;  
	    // A recycled row already carries its ViewHolder in the tag, so findViewById runs only when
	    // a row is first inflated.
	    if (convertView == null) {  
	    
	    	convertView = mInflater.inflate(R.layout.list_item_icon_text, null);   
	    
	    	holder = new ViewHolder();  
	    	holder.text = (TextView) convertView.findViewById(R.id.text);  
	    	holder.text2 = (TextView) convertView.findViewById(R.id.text2); 
	    	holder.icon = (ImageView) convertView.findViewById(R.id.icon);  
	    	convertView.setTag(holder);  
	    	
	    } else {  
	    	holder = (ViewHolder) convertView.getTag();  
	    }  
	    
	    myFileInfo my = arInfo.get(pos);
	    
	    	holder.text.setText(my.strName);  
	    	// Only image rows (flags 1 to 4) show a size. Directories and the up entry get an
	    	// empty string, so a recycled row does not keep an old size.
	    	if (my.nFlag > 0 && my.nFlag < 5)
	    		holder.text2.setText(String.valueOf(my.nSize) + "KB");
	    	else
	    		holder.text2.setText("");
	    	holder.icon.setImageBitmap(mPicBit[my.nFlag]);
	      
	    return convertView;  
	}  
	
	/**
	 * Reads arInfo directly, so nPos must be below getCount.
	 */
	public int GetFlag(int nPos)
	{
		
		myFileInfo my = arInfo.get(nPos);
		return my.nFlag;
	}
	
	public String GetFileName(int nPos)
	{
		
		myFileInfo my = arInfo.get(nPos);
		return my.strFullName;
	}
	
	static class ViewHolder {  
		TextView text;  
		TextView text2;
		ImageView icon;  
	}  
}
