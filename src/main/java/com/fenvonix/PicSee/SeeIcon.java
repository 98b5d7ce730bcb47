/*
 * Shows a folder's subfolders and its jpg, png, gif and bmp files as a scrolling grid of 100-pixel
 * cells, and builds image thumbnails on a background thread. SetStrPath fills arInfo,
 * onSizeChanged lays out columns and rows and starts the loader, and GetFL turns the scroll offset
 * m_nViewTop into the visible index range m_nFirstOne..m_nLastOne that onDraw paints. The loader
 * in run decodes thumbnails for m_nFirst..m_nLast into an 80-slot ring cache, which onDraw reads
 * through GetBitmap. A touch-down clears g_bLoadEn to pause loading, and lifting the finger sets
 * g_bTimerLoadEn so loading follows the new visible range. A tap passes the entry's path and type
 * flag to myAct.myStart.
 */
package com.fenvonix.PicSee;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

public class SeeIcon extends View  implements Runnable
{
	private PicSee myAct=null;
	/**
	 * Type icons indexed by myFileInfo.nFlag: 0 folder, 1 jpg, 2 png, 3 gif, 4 bmp, 5 parent
	 * entry.
	 */
	private Bitmap mPicBit[]=new Bitmap[6];
	/**
	 * Grid cell k shows entry k, in the order SetStrPath added them.
	 */
	private ArrayList<myFileInfo> arInfo=new ArrayList<myFileInfo>(50);
	/**
	 * Inclusive index range the loader thread works through, copied from m_nFirstOne/m_nLastOne.
	 */
	private int m_nFirst;
	private int m_nLast;
	private int m_nCol;
	private int m_nRow;
	/**
	 * Y of the first visible row, zero or negative when that row is partly scrolled off the top.
	 */
	private int m_nDisTop;
	private int m_nViewHeight;
	private int m_nColWidth;
	private int m_nRowHeight;
	private int m_nColDis;
	private int m_nRowDis;
	private int g_nScreenWidth;
	private int g_nScreenHeight;
	static final int MAXLEN=80;
	/**
	 * Ring cache: slot s holds the thumbnail m_QueBit[s] for arInfo index m_QueNum[s], with -1
	 * meaning empty; m_QueIndex is the next slot to fill.
	 */
	private int m_QueNum[]=new int[MAXLEN];
	private Bitmap m_QueBit[]=new Bitmap[MAXLEN];
	private int m_QueIndex;
	private Matrix myMat;
	private Rect g_rstDst=new Rect();
	private Thread myThread;
	private boolean m_bRun;
    private int m_nDox,m_nDoy;
    private RectF g_rstClick=new RectF();
    private int g_nClickIndex;
    private boolean g_bClick;
    private int m_nPosOldy;
    /**
     * Scroll offset in pixels from the top of the full grid, kept within
     * 0..m_nViewHeight-g_nScreenHeight.
     */
    private int m_nViewTop;
    private boolean g_bTimerLoadEn=false;
    private int m_nFirstOne;
    private int m_nLastOne;
    private Paint g_Paint=new Paint();
    private int m_nBarHeight;
    private int m_nBarTop;
    private boolean g_bShowBar=false;
    /**
     * Shared with the UI thread: run breaks out of its range as soon as a touch-down clears this.
     */
    private boolean g_bLoadEn=false;
    private boolean m_bRoot;

	public SeeIcon(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPicBit[0]=BitmapFactory.decodeResource(context.getResources(),R.drawable.mydir32);
		mPicBit[1]=BitmapFactory.decodeResource(context.getResources(),R.drawable.myjpg);
		mPicBit[2]=BitmapFactory.decodeResource(context.getResources(),R.drawable.mypng);
		mPicBit[3]=BitmapFactory.decodeResource(context.getResources(),R.drawable.mygif);
		mPicBit[4]=BitmapFactory.decodeResource(context.getResources(),R.drawable.mybmp);
		mPicBit[5]=BitmapFactory.decodeResource(context.getResources(),R.drawable.myup32);
	    
	    myMat=new Matrix();

	    myThread=null;
	    m_bRun=false;
	    for(int k=0;k<MAXLEN;k++)
	    {
	    	// -1 never matches an arInfo index, so GetBitmap treats the slot as empty.
	    	m_QueNum[k]=-1;
	    	m_QueBit[k]=null;
	    }
	    m_QueIndex=0;
	    // Cell size matches the 100-pixel box that run scales thumbnails into.
	    m_nRowHeight=100;
	    m_nColWidth=100;

	    
	}
	
	/**
	 * Linear scan of all 80 slots, returning null when item nNum has no cached thumbnail.
	 */
	private Bitmap GetBitmap(int nNum)
	{
		int i;
		for(i=0;i<MAXLEN;i++)
		{
			if(m_QueNum[i]==nNum)
			{
				return m_QueBit[i];
			}
		}
		return null;
	}
	
	
	/**
	 * Points the loader at the visible range again, but only once the finger is up.
	 */
	public void UpData(int nWhat)
	{
		if(g_bTimerLoadEn)
		{
			m_nFirst=m_nFirstOne;
			m_nLast=m_nLastOne;
			g_bLoadEn=true;
		}
	}
	
	/**
	 * Appends entries after any already in arInfo. onSizeChanged counts rows from arInfo.size(),
	 * so the list needs to be filled before layout.
	 */
	public void SetStrPath(String strPath,PicSee act)
	{
		int i;
		myAct=act;
		File myFile=new File(strPath);
		if(strPath.compareToIgnoreCase("\\sdcard\\")==0)
			m_bRoot=true;
		else
			m_bRoot=false;

		// A missing path returns before even the ".." entry is added, leaving the grid empty.
		if(myFile==null||myFile.exists()==false)
			return;
		
		if(m_bRoot==false)
		{
		  myFileInfo mm=new myFileInfo();
		  // Flag 5 draws the up icon, and a tap hands "..." and 5 to myStart.
		  mm.nFlag=5;
		  mm.strName="..";
		  mm.strFullName="...";
		  arInfo.add(mm);
		}

		// listFiles() returns null for a folder that cannot be listed, and the loop then adds nothing.
		File[] Files=myFile.listFiles();
		for(i=0;Files!=null&&i<Files.length;i++)
		{
			String str2,strTemp;
			int n;
			if(Files[i].isDirectory())
			{
				myFileInfo tempInfo=new myFileInfo();
				tempInfo.nFlag=0;
				tempInfo.strName=Files[i].getName();
				tempInfo.strFullName=Files[i].getAbsolutePath();
				arInfo.add(tempInfo);
			}
			else
			{
				strTemp=Files[i].getName();
				strTemp.trim();
				n=strTemp.length();
				// The type comes from the last three characters, e.g. "Photo.JPG" gives "JPG",
				// which matches "jpg" ignoring case; names of three characters or fewer match
				// nothing.
				if(n>3)
				{
				  str2=strTemp.substring(n-3,n);
			      str2.toLowerCase();
				}
				else
			      str2="";

				// Files with any other ending get no entry.
				if(str2.compareToIgnoreCase("jpg")==0)
				{
					myFileInfo tempInfo=new myFileInfo();
					tempInfo.nFlag=1;
					tempInfo.strName=Files[i].getName();
					tempInfo.strFullName=Files[i].getAbsolutePath();
					arInfo.add(tempInfo);
				}
				else if(str2.compareToIgnoreCase("png")==0)
				{
					myFileInfo tempInfo=new myFileInfo();
					tempInfo.nFlag=2;
					tempInfo.strName=Files[i].getName();
					tempInfo.strFullName=Files[i].getAbsolutePath();
					arInfo.add(tempInfo);
				}
				else if(str2.compareToIgnoreCase("gif")==0)
				{
					myFileInfo tempInfo=new myFileInfo();
					tempInfo.nFlag=3;
					tempInfo.strName=Files[i].getName();
					tempInfo.strFullName=Files[i].getAbsolutePath();
					arInfo.add(tempInfo);
				}
				else if(str2.compareToIgnoreCase("bmp")==0)
				{
					myFileInfo tempInfo=new myFileInfo();
					tempInfo.nFlag=4;
					tempInfo.strName=Files[i].getName();
					tempInfo.strFullName=Files[i].getAbsolutePath();
					arInfo.add(tempInfo);
				}
			}
		}
	}

	@Override
    public void onDraw(Canvas canvas)
    {
		int n,nCol,nx,ny;
		super.onDraw(canvas);
		Bitmap bm;
		nCol=0;
		String str;

		// The highlight is drawn first so the icon and name lie on top of it.
		if(g_bClick)
		{
			g_Paint.setARGB(255,0,0,255);
			canvas.drawRoundRect(g_rstClick, 6.0f, 6.0f,g_Paint);
		}

		g_rstDst.top=m_nDisTop;
	    g_rstDst.left=0;
	    for(n=m_nFirstOne;n<m_nLastOne+1;n++)
	    {
	    	g_rstDst.right=g_rstDst.left+m_nColWidth;
	    	g_rstDst.bottom=g_rstDst.top+m_nRowHeight;

	    	myFileInfo my=arInfo.get(n);
	    	// A cached thumbnail is used if present, otherwise the type icon stands in.
	    	bm=GetBitmap(n);
	    	if(bm==null)
			  bm=mPicBit[my.nFlag];
		    
		    // Minus binds tighter than >>, so this is (cell width - bitmap width)/2, e.g.
		    // (100-75)>>1 = 12.
		    nx=(m_nColWidth-bm.getWidth()>>1);
		    ny=(m_nRowHeight-bm.getHeight()>>1);
		    canvas.drawBitmap(bm, g_rstDst.left+nx, g_rstDst.top+ny, null);

		    g_Paint.setARGB(255, 255, 255, 255);
		    nx=(int) g_Paint.measureText(my.strName);
		    if(nx>m_nColWidth)
		    {
		    	// shorten the name until it fits the column
		    	str=my.strName;
		    	while(nx>m_nColWidth)
		    	{
	    	      // Drops two characters per pass, then measures again.
	    	      str=str.substring(0,str.length()-2);
 	    	       nx=(int) g_Paint.measureText(str);
		    	}
	    	    // The shortened name is stored back into the entry, so later draws skip this loop.
	    	    my.strName=str;
		    }

		    nx=(m_nColWidth-nx>>1);
		    if(nx<0)
		    	nx=0;

		    // Baseline 16 pixels below the cell, inside the 36-pixel gap between rows.
		    canvas.drawText(my.strName,
		    		g_rstDst.left+nx, g_rstDst.bottom+16,
			    	g_Paint);

		    nCol++;
		    // After m_nCol cells, drawing wraps to the left edge of the next row.
		    if(nCol==m_nCol)
		    {
		    	g_rstDst.left=0;
		    	g_rstDst.top=g_rstDst.top+m_nRowHeight+m_nRowDis;
		    	nCol=0;
		    }
		    else
		    	g_rstDst.left=g_rstDst.left+m_nColWidth+m_nColDis;
	    }
	    
	    if(g_bShowBar)
	    {
	    	g_rstDst.right=g_nScreenWidth-1;
	    	// Bar is a 6-pixel strip at the right edge.
	    	g_rstDst.left=g_rstDst.right-6;
	    	g_rstDst.top=m_nBarTop;
	    	g_rstDst.bottom=g_rstDst.top+m_nBarHeight;
	    	g_Paint.setARGB(255, 255, 255, 255);
			canvas.drawRect(g_rstDst, g_Paint);
	    }

    }
	
	
	@Override
    public boolean onTouchEvent(MotionEvent event)
	{
		int nTemp,nY;

		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			nY=(int)event.getY();
			m_nDox=(int)event.getX();
			m_nDoy=nY;
			m_nPosOldy=nY;
			g_bTimerLoadEn=false;
			g_bLoadEn=false;

			// Row and column come from the cell pitch. With m_nDisTop=-40 and y=200: 240/136=1, so
			// the tap is in visible row 1, starting at index m_nCol.
			nTemp=m_nDoy-m_nDisTop;
			nY=nTemp/(m_nRowHeight+m_nRowDis);
			g_nClickIndex=m_nCol*nY;
			g_rstClick.top=(m_nRowHeight+m_nRowDis)*nY+m_nDisTop;
			g_rstClick.bottom=g_rstClick.top+m_nRowHeight+m_nRowDis;

			nY=m_nDox/(m_nColWidth+m_nColDis);
			g_nClickIndex+=nY;

			g_rstClick.left=(m_nColWidth+m_nColDis)*nY;
			g_rstClick.right=g_rstClick.left+m_nColWidth+m_nColDis;

			g_nClickIndex=g_nClickIndex+m_nFirstOne;
			// Taps past the last item, or in the margin right of the last column, do not select anything.
			if(g_nClickIndex<arInfo.size()&&nY<m_nCol)
				g_bClick=true;
			invalidate();
		}
		else if(event.getAction()==MotionEvent.ACTION_MOVE)
		{
			nY=(int)event.getY();
			nTemp=nY-m_nPosOldy;
			// Moves under 10 pixels since the last applied position are ignored, so a tap with a
			// little jitter still counts as a tap.
			if(Math.abs(nTemp)<10)
				return true;
			
		    m_nPosOldy=nY;
		    // Scrolls twice the finger distance, clamped to 0..m_nViewHeight-g_nScreenHeight.
		    m_nViewTop=m_nViewTop-(nTemp<<1);
		    if(m_nViewTop<0)
		    	m_nViewTop=0;
		    
		    if(m_nViewHeight>g_nScreenHeight)
		    {
		    	if(m_nViewTop>m_nViewHeight-g_nScreenHeight)
		    		m_nViewTop=m_nViewHeight-g_nScreenHeight;
		    	CalcBar();
		    	g_bShowBar=true;
		    }
		    else
		    {
			    m_nViewTop=0;
			    g_bShowBar=false;
		    }
		    GetFL();
		    // Scrolling cancels the pending tap, so lifting the finger opens nothing.
		    g_bClick=false;
		    invalidate();
		}
		else if(event.getAction()==MotionEvent.ACTION_UP)
		{
			// The loader picks up the new visible range on its next pass.
			g_bTimerLoadEn=true;
			if(g_bClick)
			{
				g_bClick=false;
			    myFileInfo my=arInfo.get(g_nClickIndex);
			    myAct.myStart(my.strFullName,my.nFlag);
			}
			invalidate();
		}

		return true;
	}


	@Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
	        super.onSizeChanged(w, h, oldw, oldh);
	        g_nScreenWidth=w;
	        g_nScreenHeight=h;
	        // E.g. width 480 gives 480/102 = 4 columns and gaps of (480-400)/5 = 16.
	        m_nCol=g_nScreenWidth/(m_nColWidth+2);
	        m_nColDis=(g_nScreenWidth-m_nColWidth*m_nCol)/(m_nCol+1);
	        m_nRowDis=36;
	        // Rows round up: 10 entries in 4 columns take 3 rows.
	        m_nRow=arInfo.size()/m_nCol;
	        if(arInfo.size()%m_nCol!=0)
	        {
	        	m_nRow++;
	        }

	        g_Paint.setTextSize(14);
			g_Paint.setAntiAlias(true);

			m_nViewHeight=(m_nRowHeight+m_nRowDis)*m_nRow;

	        // One loader thread serves the view; a later size change only resets the range it loads.
	        if(myThread==null)
	        {
	        myThread=new Thread(this);
	        m_bRun=true;
	        myThread.start();
	        }

	        m_nViewTop=0;
	        if(m_nViewHeight>g_nScreenHeight)
	        {
	        	CalcBar();
	        	// Bar length is proportional to the visible share, e.g. 800*800/1360 = 470, but
	        	// never under 6 pixels.
	        	m_nBarHeight=g_nScreenHeight*g_nScreenHeight/m_nViewHeight;
	        	if(m_nBarHeight<6)
	        		m_nBarHeight=6;
	        	g_bShowBar=true;
	        }
	        else
	        {
	        	g_bShowBar=false;
	        }

	        GetFL();
	        m_nFirst=m_nFirstOne;
	        m_nLast=m_nLastOne;
	        // Starts loading thumbnails for the first screen right away.
	        g_bLoadEn=true;
	 }
	
	
	 private void CalcBar()
	 {
	    	// E.g. scrolled 560 of 1360 on an 800-pixel screen puts the bar top at 329.
	    	m_nBarTop=m_nViewTop*g_nScreenHeight/m_nViewHeight;
	    	if(m_nBarTop<0)
	    		m_nBarTop=0;
	 }
	 
	 
	 // works out the first and last visible item for the current scroll position
	 private void GetFL()
	 {
		 int nF,nL,nTemp;
		 
		 nTemp=m_nRowHeight+m_nRowDis;
		 nF=m_nViewTop/nTemp;
		 // E.g. m_nViewTop=200 and pitch 136: first row 1, drawn at 136-200 = -64.
		 m_nDisTop=nTemp*nF-m_nViewTop;
		 nF=nF*m_nCol;
		 nL=(m_nViewTop+g_nScreenHeight)/nTemp;
		 // The last partly visible row is included in full, then clamped to the list; an empty
		 // list gives -1 and nothing is drawn.
		 nL=nL*m_nCol+m_nCol-1;

		 if(nF<0)
			 nF=0;
		 if(nL>arInfo.size()-1)
			 nL=arInfo.size()-1;
		 m_nFirstOne=nF;
		 m_nLastOne=nL;
	 }
	 
	 
	@Override
	public void run()
	{
		int i;
        Bitmap bFac=null,bm;
        myFileInfo my;
        float fw,fh;
 	    // Runs until myDes clears m_bRun, pausing 100 ms between passes.
 	    while(m_bRun)
	    {
		    if(g_bTimerLoadEn)
		    {
		        m_nFirst=m_nFirstOne;
		        m_nLast=m_nLastOne;
		        g_bLoadEn=true;
		    }
 	    	for(i=m_nFirst;i<m_nLast+1;i++)
	    	{
	    		if(!g_bLoadEn)
	    			break;
	    		my=arInfo.get(i);
	    		// Folders and the parent entry have no thumbnail.
	    		if(my.nFlag==0||my.nFlag==5)
	    		  continue;
	    		if(GetBitmap(i)!=null)
			       continue;
	    		// Only one decode is kept at a time, and the previous one is freed before the next
	    		// decode. The size is read first, so a large photo is decoded subsampled to about
	    		// 100 pixels on its longer side instead of whole.
	    		if(bFac!=null)
	    		  bFac.recycle();
	    		BitmapFactory.Options opt=new BitmapFactory.Options();
	    		opt.inJustDecodeBounds=true;
	    		BitmapFactory.decodeFile(my.strFullName,opt);
	    		opt.inJustDecodeBounds=false;
	    		// E.g. a 4000x3000 photo gives 40, which the decoder rounds down to 32 (about
	    		// 125x94); images under 200 pixels give 0 or 1 and are decoded whole.
	    		opt.inSampleSize=Math.max(opt.outWidth,opt.outHeight)/100;
	    		bFac=BitmapFactory.decodeFile(my.strFullName,opt);
	    		if(bFac==null)
	    			continue;
	    	    // scale to fit a 100x100 thumbnail
	    	    fw=100;
	    	    fw=fw/bFac.getWidth();
    	        fh=100;
    	        fh=fh/bFac.getHeight();
    	        // The smaller factor keeps both sides within 100, e.g. 125x94 gives min(0.8, 1.06)
    	        // = 0.8, so 100x75.
    	        fw=fw>fh?fh:fw;
			    myMat.setScale(fw, fw);

			    bm = Bitmap.createBitmap(bFac, 0, 0, bFac.getWidth(),
			    			bFac.getHeight(), myMat, false);

			    // At a scale of 1 createBitmap hands back bFac itself, which is then cached and must
			    // not be freed before the next decode.
			    if(bm==bFac)
			    	bFac=null;
			    m_QueBit[m_QueIndex]=bm;
			    m_QueNum[m_QueIndex]=i;
			    m_QueIndex++;
			    // After moving forward, the next slot is freed ahead of time. This means at most
			    // 79 thumbnails are live, and the oldest is dropped first. It is recycled on the UI
			    // thread, so never while onDraw is drawing it.
			    m_QueIndex=m_QueIndex%MAXLEN;
			    if(m_QueBit[m_QueIndex]!=null)
			    {
			    	final Bitmap old=m_QueBit[m_QueIndex];
			    	m_QueBit[m_QueIndex]=null;
			    	post(new Runnable(){ public void run(){ old.recycle(); } });
			    }
			    // Redraws only while the range is still being loaded.
			    if(g_bLoadEn)
			        postInvalidate();
	    	    
	    	}
	    	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }
	}
	
	/**
	 * Stops the loader thread and frees the cached thumbnails.
	 */
	public void myDes()
	{
		// The loop ends after its current pass.
		m_bRun=false;
	  	for(int i=0;i<MAXLEN;i++)
    	{
    		if(m_QueBit[i]!=null)
    		{
    		  m_QueBit[i].recycle();
    		  m_QueBit[i]=null;
    		}
    	}
	}

	/**
	 * nFlag is the type from SetStrPath and also the index into mPicBit.
	 */
	static class myFileInfo
	{
		String strName;
		String strFullName;
		int  nFlag;
	}

}
