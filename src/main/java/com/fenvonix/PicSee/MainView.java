/*
 * A full-screen viewer that decodes one image file, fits it to the view, and lets the user zoom in
 * 0.1 steps, drag to pan and step through the picture files in the same folder. SetFileName
 * decodes the file and lists its folder; onSizeChanged then sets the button layout and the
 * starting ratio once, and SetRect builds a scaled copy and the source and destination rectangles
 * that onDraw uses. Touch handling changes m_fRatio or the view centre and calls SetRect or
 * repeats its sums. A handler tick hides the buttons again, and SetPaper hands the current picture
 * to a worker thread that sets it as wallpaper.
 */
package com.fenvonix.PicSee;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The view centre is kept in unscaled picture pixels (m_nDisCenx, m_nDisCeny), so it stays valid
 * when the ratio changes, and is multiplied by m_fRatio whenever scaled positions are needed.
 */
public class MainView extends View implements Runnable {
	private RefreshHandler myTimer = new RefreshHandler();

	/**
	 * Absolute paths of the accepted picture files in the opened file's folder, in listFiles
	 * order; m_nArrIndex is the shown file's position in it.
	 */
	private ArrayList<String> arInfo = new ArrayList<String>(50);

	// 画笔
	private Paint myPaint = new Paint(); // 画笔

	// 主区域矩形
	private Rect rstDst = new Rect();
	/**
	 * rstSrc is the part of the scaled bitmap that is shown and rstDst the equal-sized screen area
	 * it is copied to, centred on the view.
	 */
	private Rect rstSrc = new Rect();

	// 缩放区域矩形
	private Rect rstAdd = new Rect();
	private Rect rstSub = new Rect();

	// 文件前后区域矩形
	private Rect rstLast = new Rect();
	private Rect rstNext = new Rect();

	// 大图处理
	private Bitmap myBit = null;
	/**
	 * myBit is the full decoded picture and myBitDis its copy at m_fRatio; they can be the same
	 * object at ratio 1.0.
	 */
	private Bitmap myBitDis = null;
	private Bitmap myPaper = null; // 设置桌面线程所用的图片
	private Matrix myMat = null;

	private int m_nPicWidth = 0;
	private int m_nPicHeight = 0;

	private boolean m_bLoadPic = false;// 是否读取到图片

	private boolean g_bButtonVis = false;
	private boolean g_bButton2Vis = false;
	private int g_nButtonCnt = 0;

	private boolean m_bDown = false; // 是否按下屏幕
	private boolean m_bFirst = true;

	private int Oldx, Oldy;
	private int m_nDisCenx, m_nDisCeny;

	public boolean m_bSetPaper = false;

	private int m_nArrIndex = -1;
	private float m_fRatio;

	private int m_nScreenWidth;
	private int m_nScreenHeight;

	/**
	 * Zoom bar geometry: outline from (x1,y1) to (x2,y2), filled up to x3 in proportion to the
	 * ratio.
	 */
	private int x1, x2, x3, y1, y2;

	public String m_strName;// 路径名称

	private long m_lSize;
	private long m_lastTime;

	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			MainView.this.UpData(msg.what);
		}

		/**
		 * Dropping any pending what-0 message first keeps one tick queued, so each touch restarts
		 * the full second.
		 */
		public void sleep(int delayMillis, int nWhat) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(nWhat), delayMillis);
		}
	}

	/**
	 * Accepts names whose last three characters are jpg, png, gif or bmp in any case; names
	 * shorter than three characters are rejected.
	 */
	class MyFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			int n = name.length();
			if (n < 3) {
				return false;
			}
			String str = name.substring(n - 3, n);
			if (str.compareToIgnoreCase("jpg") == 0) {
				return true;
			} else if (str.compareToIgnoreCase("png") == 0) {
				return true;
			} else if (str.compareToIgnoreCase("gif") == 0) {
				return true;
			} else if (str.compareToIgnoreCase("bmp") == 0) {
				return true;
			}
			return false;
		}
	}

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 图片区域处理
		Resources rr = this.getResources();
		myAdd = BitmapFactory.decodeResource(rr, R.drawable.add);
		mySub = BitmapFactory.decodeResource(rr, R.drawable.sub);

		myLast = BitmapFactory.decodeResource(rr, R.drawable.last);
		myNext = BitmapFactory.decodeResource(rr, R.drawable.next);
	}

	public void SetButtonOn() {
		g_bButtonVis = true;
		g_bButton2Vis = true;
		myTimer.sleep(1000, 0);
	}

	/**
	 * Each tick raises the counter and re-arms the timer while any button is shown; once the
	 * counter passes 2 (the third tick after a touch reset it to 0) both button groups are hidden.
	 * nWhat is not used.
	 */
	public void UpData(int nWhat) {
		g_nButtonCnt++;
		if (g_bButtonVis || g_bButton2Vis) {
			if (g_nButtonCnt > 2) {
				g_bButtonVis = false;
				g_bButton2Vis = false;
				invalidate();
			}
			myTimer.sleep(1000, 0);
		}
	}

	private Bitmap myAdd;
	private Bitmap mySub;

	private Bitmap myLast;
	private Bitmap myNext;

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawARGB(255, 0, 0, 0);

		if (m_bLoadPic) {
			canvas.drawBitmap(myBitDis, rstSrc, rstDst, null);
			// 缩放图标
			if (g_bButtonVis) {
				canvas.drawBitmap(myAdd, rstAdd.left, rstAdd.top, null);
				canvas.drawBitmap(mySub, rstSub.left, rstSub.top, null);
				canvas.drawLine(x1, y1, x1, y2, myPaint);
				canvas.drawLine(x1, y1, x2, y1, myPaint);
				canvas.drawLine(x2, y2, x1, y2, myPaint);
				canvas.drawLine(x2, y2, x2, y1, myPaint);
				// Ten one-pixel lines from y1 down fill the bar from x1 to x3, showing the ratio.
				int yy = y1;
				for (int i = 0; i < 10; i++) {
					canvas.drawLine(x1, yy, x3, yy, myPaint);
					yy++;
				}
			}
		} else {
			canvas.drawText(m_strName, 0, rstSub.bottom + 20, myPaint);
			canvas.drawText("该文件读取失败!", 0, rstSub.bottom + 20 + 20, myPaint);
		}
		// 上一个 下一个
		if (g_bButton2Vis) {
			canvas.drawBitmap(myLast, rstLast.left, rstLast.top, null);
			canvas.drawBitmap(myNext, rstNext.left, rstNext.top, null);

			String str = String.valueOf(m_nArrIndex + 1) + "/"
					+ String.valueOf(arInfo.size());
			int nw = (int) myPaint.measureText(str);
			// Centres the "index/count" text horizontally, 10 pixels above the bottom edge.
			int nx = (m_nScreenWidth - nw) >> 1;
			int ny = m_nScreenHeight - 10;
			canvas.drawText(str, nx, ny, myPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int nCode = event.getAction();
		if (nCode == MotionEvent.ACTION_DOWN) {
			int xx = (int) event.getX();
			int yy = (int) event.getY();
			if (m_bLoadPic) {
				if (rstAdd.contains(xx, yy)) {
					g_nButtonCnt = 0;
					myTimer.sleep(1000, 0);
					// A tap on a hidden button only shows it; the zoom step happens on a later tap
					// while it is visible.
					if (g_bButtonVis) {
						m_fRatio += 0.1f;
						SetRect();
					} else {
						g_bButtonVis = true;
					}
					invalidate();
					return true;
				}
				if (rstSub.contains(xx, yy)) {
					g_nButtonCnt = 0;
					myTimer.sleep(1000, 0);
					if (g_bButtonVis) {
						m_fRatio -= 0.1f;
						SetRect();
					} else {
						g_bButtonVis = true;
					}
					invalidate();
					return true;
				}

			}

			if (rstLast.contains(xx, yy)) {
				g_nButtonCnt = 0;
				myTimer.sleep(1000, 0);
				if (g_bButton2Vis) {
					// Nothing happens at either end of the list. If decoding fails, m_bLoadPic
					// stays false and onDraw shows the name with the failure text.
					if (m_nArrIndex > 0) {
						m_nArrIndex--;
						m_strName = arInfo.get(m_nArrIndex);
						m_bLoadPic = false;
						DecFile();
						// With m_bFirst already false this only reruns SetRect for the new
						// picture, keeping the current ratio, capped at 1.0.
						if (m_bLoadPic) {
							onSizeChanged(m_nScreenWidth, m_nScreenHeight, 0, 0);
						}
					}
				} else {
					g_bButton2Vis = true;
				}
				invalidate();
			} else if (rstNext.contains(xx, yy)) {
				g_nButtonCnt = 0;
				myTimer.sleep(1000, 0);
				if (g_bButton2Vis) {
					if (m_nArrIndex < arInfo.size() - 1) {
						m_nArrIndex++;
						m_strName = arInfo.get(m_nArrIndex);
						m_bLoadPic = false;
						DecFile();
						if (m_bLoadPic) {
							onSizeChanged(m_nScreenWidth, m_nScreenHeight, 0, 0);
						}
					}
				} else {
					g_bButton2Vis = true;
				}
				invalidate();
			} else {
				// Any other tap starts a drag from this point.
				if (!m_bDown) {
					m_bDown = true;
					Oldx = xx;
					Oldy = yy;
				}
			}
		} else if (nCode == MotionEvent.ACTION_MOVE) {
			if (m_bLoadPic) {
				if (m_bDown) {
					int xx = (int) event.getX();
					int yy = (int) event.getY();
					// Moves under 5 pixels on both axes are ignored, and Oldx/Oldy are only
					// updated after a move that counts.
					if (Math.abs(xx - Oldx) >= 5 || Math.abs(yy - Oldy) >= 5) {
						int nx = (int) (m_nDisCenx * m_fRatio);
						int ny = (int) (m_nDisCeny * m_fRatio);

						// Dragging the finger right moves the view centre left; the centre is
						// capped so it never passes half a screen short of the scaled width or
						// height.
						nx += (Oldx - xx);
						int nTemp = myBitDis.getWidth() - (m_nScreenWidth >> 1);
						if (nx > nTemp) {
							nx = nTemp;
						}
						ny += (Oldy - yy);
						nTemp = myBitDis.getHeight() - (m_nScreenHeight >> 1);
						if (ny > nTemp) {
							ny = nTemp;
						}

						m_nDisCenx = (int) (nx / m_fRatio);
						m_nDisCeny = (int) (ny / m_fRatio);

						Oldx = xx;
						Oldy = yy;

						nx = myBitDis.getWidth();
						ny = myBitDis.getHeight();

						nTemp = (int) (m_nDisCenx * m_fRatio); // 新的中心
						// Same clamping as in SetRect: for a picture wider than the screen the
						// left edge is floored at 0 by moving the centre; a narrower picture is
						// recentred.
						if (nx > m_nScreenWidth) {
							nx = m_nScreenWidth;
							rstSrc.left = nTemp - (nx >> 1);
							if (rstSrc.left < 0) {
								rstSrc.left = 0;
								m_nDisCenx = (int) ((m_nScreenWidth >> 1) / m_fRatio);
							}
						} else {
							rstSrc.left = 0;
							m_nDisCenx = (m_nPicWidth >> 1);
						}

						nTemp = (int) (m_nDisCeny * m_fRatio); // 新的中心
						if (ny > m_nScreenHeight) {
							ny = m_nScreenHeight;
							rstSrc.top = nTemp - (ny >> 1);
							if (rstSrc.top < 0) {
								rstSrc.top = 0;
								m_nDisCeny = (int) ((m_nScreenHeight >> 1) / m_fRatio);
							}
						} else {
							rstSrc.top = 0;
							m_nDisCeny = (m_nPicHeight >> 1);

						}

						rstSrc.right = rstSrc.left + nx;
						rstSrc.bottom = rstSrc.top + ny;

						rstDst.left = (m_nScreenWidth - nx) >> 1;
						rstDst.top = (m_nScreenHeight - ny) >> 1;
						rstDst.right = rstDst.left + nx;
						rstDst.bottom = rstDst.top + ny;
						invalidate();
					}
				}

			}
		} else if (nCode == MotionEvent.ACTION_UP) {
			m_bDown = false;
		}
		return true;
	}

	/**
	 * Example: a 1600×1200 picture on a 480×800 view at ratio 0.3 gives a 480×360 copy; 480 is not
	 * greater than 480, so rstSrc is (0,0,480,360) and rstDst top is (800−360)>>1 = 220.
	 */
	public void SetRect() {
		if (m_bLoadPic) {
			if (m_fRatio > 1.0f) {
				m_fRatio = 1.0f;
			}
			int nx = (int) (m_nPicWidth * m_fRatio);
			int ny = (int) (m_nPicHeight * m_fRatio);
			// Below 2 pixels the zoom-out step is undone and nothing else changes.
			if (nx < 2 || ny < 2) {
				m_fRatio += 0.1f;
				return;
			}
			// The old scaled copy is freed before a new one is made, so only one scaled bitmap is
			// kept. At ratio 1.0 createBitmap hands back myBit itself, which must not be freed, nor
			// may the picture that the wallpaper thread uses.
			if (myBitDis != null && myBitDis != myBit && myBitDis != myPaper) {
				myBitDis.recycle();
			}

			myMat.setScale(m_fRatio, m_fRatio);
			myBitDis = Bitmap.createBitmap(myBit, 0, 0, m_nPicWidth,
					m_nPicHeight, myMat, false);
			nx = myBitDis.getWidth();
			ny = myBitDis.getHeight();

			int nTemp = (int) (m_nDisCenx * m_fRatio); // 新的中心
			if (nx > m_nScreenWidth) {
				nx = m_nScreenWidth;
				rstSrc.left = nTemp - (nx >> 1);
				if (rstSrc.left < 0) {
					rstSrc.left = 0;
					m_nDisCenx = (int) ((m_nScreenWidth >> 1) / m_fRatio);
				}
			} else {
				rstSrc.left = 0;
				m_nDisCenx = (m_nPicWidth >> 1);
			}

			nTemp = (int) (m_nDisCeny * m_fRatio); // 新的中心
			if (ny > m_nScreenHeight) {
				ny = m_nScreenHeight;
				rstSrc.top = nTemp - (ny >> 1);
				if (rstSrc.top < 0) {
					rstSrc.top = 0;
					m_nDisCeny = (int) ((m_nScreenHeight >> 1) / m_fRatio);
				}
			} else {
				rstSrc.top = 0;
				m_nDisCeny = (m_nPicHeight >> 1);
			}

			rstSrc.right = rstSrc.left + nx;
			rstSrc.bottom = rstSrc.top + ny;

			rstDst.left = (m_nScreenWidth - nx) >> 1;
			rstDst.top = (m_nScreenHeight - ny) >> 1;
			rstDst.right = rstDst.left + nx;
			rstDst.bottom = rstDst.top + ny;

			// With x1 = 154, x2 = 326 and ratio 0.3, x3 = 172×0.3 + 154 = 205 after truncation.
			x3 = (int) ((x2 - x1) * m_fRatio) + x1;
			if (x3 > x2) {
				x3 = x2;
			}
		}
	}

	/**
	 * m_bFirst is set again so the next onSizeChanged lays out the buttons and fits this picture
	 * to the screen.
	 */
	public void SetFileName(String strName) {
		// 读图片
		m_strName = strName;
		m_bFirst = true;
		DecFile();
		GetPicFiles(strName);
	}

	private void DecFile() {
		File ff = new File(m_strName);
		// Modification time and byte length feed GetDate and GetSize.
		m_lastTime = ff.lastModified();
		m_lSize = ff.length();
		// The picture that the wallpaper thread is still using is left to the garbage collector.
		if (myBit != null && myBit != myPaper) {
			myBit.recycle();
		}
		myBit = null;
		// decodeFile returns null when the file can't be decoded; the size and centre fields then
		// keep their old values and m_bLoadPic is left as the caller set it.
		myBit = BitmapFactory.decodeFile(m_strName);
		if (myBit != null) {
			m_nPicWidth = myBit.getWidth();
			m_nPicHeight = myBit.getHeight();
			m_nDisCenx = (m_nPicWidth >> 1);
			m_nDisCeny = m_nPicHeight >> 1;
			if (myMat == null) {
				myMat = new Matrix();
			}
			m_bLoadPic = true;
		}
	}

	private void GetPicFiles(String strName) {
		File ff = new File(strName);
		if (ff == null || ff.exists() == false) {
			return;
		}
		String strDir = ff.getParent();
		File ff1 = new File(strDir);
		File[] Files = ff1.listFiles(new MyFilter());
		// If no listed path equals strName exactly, m_nArrIndex keeps its previous value, -1 at
		// first.
		for (int i = 0; Files != null && i < Files.length; i++) {
			String str = Files[i].getAbsolutePath();
			if (str.compareTo(strName) == 0) {
				m_nArrIndex = i;
			}
			arInfo.add(str);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		m_nScreenWidth = w;
		m_nScreenHeight = h;
		int width = myAdd.getWidth();
		int height = myAdd.getHeight();

		// Layout and the initial ratio are set only once per opened file; later calls, including
		// those from the previous/next handling, just rerun SetRect.
		if (m_bFirst) {
			rstAdd.set(m_nScreenWidth - width, 0, m_nScreenWidth, height);
			rstSub.set(0, 0, width, height);

			rstLast.set(0, m_nScreenHeight - height, width, m_nScreenHeight);
			rstNext.set(m_nScreenWidth - width, m_nScreenHeight - height,
					m_nScreenWidth, m_nScreenHeight);

			// Example: a 480-wide view with 64-pixel icons gives x1 = (480−128−44)>>1 = 154 and x2
			// = 326.
			x1 = (m_nScreenWidth - width - width - 22 - 22) >> 1;// 开始位置
			y1 = 19;
			x2 = m_nScreenWidth - x1;
			y2 = y1 + 10;

			myPaint.setARGB(255, 0, 0, 255); // 蓝色
			myPaint.setTextSize(18);
			myPaint.setAntiAlias(true);

			// Fits the whole picture: 1600×1200 on 480×800 gives 0.3 and 0.667, and the smaller,
			// 0.3, is used; pictures smaller than the view stay at 1.0.
			if (m_bLoadPic) { // 有图
				float fx = m_nScreenWidth;
				fx /= m_nPicWidth;

				float fy = m_nScreenHeight;
				fy /= m_nPicHeight;
				if (fx > fy) {
					fx = fy;
				}
				if (fx > 1.0f) {
					fx = 1.0f;
				}
				m_fRatio = fx;
			} else {
				m_fRatio = 1.0f;
			}
			m_bFirst = false;
		}
		SetRect();
	}

	public void SetPaper() {

		if (m_bLoadPic) {
			// The wallpaper is set on a separate thread; m_bSetPaper is true while it runs. The thread
			// keeps this picture in myPaper, so a zoom or another picture meanwhile does not touch it.
			myPaper = myBit;
			Thread myTh = new Thread(this); // 设置桌面
			myTh.start();
		}
	}

	public String GetFileName() {
		return m_strName;
	}

	public String GetWH() {
		return String.valueOf(m_nPicWidth) + "×" + String.valueOf(m_nPicHeight);
	}

	public String GetDate() {
		Date my = new Date(m_lastTime);
		return my.toLocaleString();
	}

	/**
	 * Integer division truncates, so 1500 bytes shows as 1KB.
	 */
	public String GetSize() {
		int i = (int) (m_lSize / 1024);
		return String.valueOf(i) + "KB";
	}

	@Override
	public void run() {
		m_bSetPaper = true;
		Context con = getContext();
		Bitmap tempBit = null;
		Matrix mat = new Matrix();
		// Pictures taller than the display are scaled down to the display height first, keeping
		// the aspect ratio; shorter pictures are used as they are.
		float fh = con.getResources().getDisplayMetrics().heightPixels;
		fh /= myPaper.getHeight();
		if (fh < 1.0f) {
			mat.setScale(fh, fh);
			tempBit = Bitmap.createBitmap(myPaper, 0, 0, myPaper.getWidth(),
					myPaper.getHeight(), mat, false);
		}
		// An IOException from setWallpaper is caught here, so the code below still clears myPaper
		// and the flag.
		try {
			if (tempBit != null) {
				con.setWallpaper(tempBit);
			} else {
				con.setWallpaper(myPaper);
			}
		} catch (IOException e) {
		}

		if (tempBit != null) {
			tempBit.recycle();
		}
		myPaper = null;
		m_bSetPaper = false;
	}
}
