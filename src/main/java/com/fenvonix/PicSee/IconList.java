/*
 * Builds an icon-and-name adapter for a single directory. The constructor lists the path once and
 * keeps subdirectories plus files ending, in any case, in jpg, png, gif or bmp. For any path other
 * than the literal root string, it also puts a ".." entry first. Each row is drawn from the list2
 * layout with the entry's name and the icon for its type flag; no file size is kept. GetFlag and
 * GetFileName map a position back to its type and absolute path.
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

public class IconList extends BaseAdapter {
	
	private LayoutInflater mInflater;  
	
	// nFlag 0 is dir, 1 is .jpg, 2 is .png, 3 is .gif, 4 is .bmp, 5 is .. up menu
	static class myFileInfo {
		String strName;
		String strFullName;
		int nFlag;
	}
	
	/**
	 * Indexed by nFlag, so slot order must follow flags 0 to 5 exactly.
	 */
	private Bitmap[] mPicBit = new Bitmap[6]; 
	private ArrayList<myFileInfo> arInfo = new ArrayList(50);
	/**
	 * Zero when the path does not exist, because the early return skips the size assignment.
	 */
	private int nFileCount;
	private boolean m_bRoot;

	public IconList(Context context,String strPath,int nFlag)  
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
	    if (!myFile.exists()){
	    	nFileCount = 0;
	    	return;
	    }
	    
	    if (!m_bRoot)
	    {
	    	// When present, this entry is always position 0. Its full name "..." is a marker, not
	    	// a file path.
	    	myFileInfo mm = new myFileInfo();
	    	mm.nFlag = 5;
	    	mm.strName = "..";
	    	mm.strFullName = "...";
	    	arInfo.add(mm);
	    }
	    		
	    // A null result, for a path that is not a listable directory, makes the loop add nothing.
	    // Entries keep listing order, unsorted.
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
	    	  // Without this length check, substring would be given a negative start for short
	    	  // names. Names of three characters or fewer stay unmatched and are skipped.
	    	  if (len>3)
	    	  {
	    		  // For "Scan.Bmp" (length 8) this is substring(5, 8), "Bmp", which matches the
	    		  // bmp case below and gets flag 4.
	    		  ext = strTemp.substring(len-3, len);
	    		  ext.toLowerCase();
	    	  }
	    	  if (ext.compareToIgnoreCase("jpg") == 0)
	    	  {
	    		  myFileInfo tempInfo = new myFileInfo();
		    	  tempInfo.nFlag = 1;
		    	  tempInfo.strName = Files[i].getName();
		    	  tempInfo.strFullName = Files[i].getAbsolutePath();
		    	  arInfo.add(tempInfo);
	    	  }
	    	  else
	    	  if (ext.compareToIgnoreCase("png") == 0)
	    	  {
	    		  myFileInfo tempInfo = new myFileInfo();
		    	  tempInfo.nFlag = 2;
		    	  tempInfo.strName = Files[i].getName();
		    	  tempInfo.strFullName = Files[i].getAbsolutePath();
		    	  arInfo.add(tempInfo);
	    	  }
	    	  else
		    	  if (ext.compareToIgnoreCase("gif") == 0)
		    	  {
		    		  myFileInfo tempInfo = new myFileInfo();
			    	  tempInfo.nFlag = 3;
			    	  tempInfo.strName = Files[i].getName();
			    	  tempInfo.strFullName = Files[i].getAbsolutePath();
			    	  arInfo.add(tempInfo);
		    	  }
	    	  else
		    	  if (ext.compareToIgnoreCase("bmp") == 0)
		    	  {
		    		  myFileInfo tempInfo = new myFileInfo();
			    	  tempInfo.nFlag = 4;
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
	 * Gives back the position, not the entry. Flag and path come from GetFlag and GetFileName.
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
	    // A new row is inflated and its views looked up once. Reused rows get their holder back
	    // from the tag.
	    if (convertView == null) {  
	    
	    	convertView = mInflater.inflate(R.layout.list2, null);   
	    
	    	holder = new ViewHolder();  
	    	holder.text = (TextView) convertView.findViewById(R.id.text);  
	    	holder.icon = (ImageView) convertView.findViewById(R.id.icon);  
	    	convertView.setTag(holder);  
	    	
	    } else {  
	    	holder = (ViewHolder) convertView.getTag();  
	    }  
	    
	    myFileInfo my = arInfo.get(pos);
	    
	    	holder.text.setText(my.strName);  
	    	// Every flag from 0 to 5 has an icon slot, so any entry, including directories and the
	    	// up entry, gets an image.
	    	holder.icon.setImageBitmap(mPicBit[my.nFlag]);
	      
	    return convertView;  
	}  
	
	public int GetFlag(int nPos)
	{
		
		myFileInfo my = arInfo.get(nPos);
		return my.nFlag;
	}
	
	/**
	 * For position 0 of a non-root listing, this returns the "..." marker rather than a path.
	 */
	public String GetFileName(int nPos)
	{
		
		myFileInfo my = arInfo.get(nPos);
		return my.strFullName;
	}
	
	static class ViewHolder {  
		TextView text;  
		ImageView icon;  
	}  
}
