/*
 * Appends timestamped text records to a single log file under the "VQSCLog" folder on external
 * storage, whose name is fixed when the instance is built. Every write method takes the lock on
 * obj, opens the file in append mode through the shared m_bos field, writes its record and closes
 * the stream before releasing the lock. writeLog adds a throttle on top of this, while the other
 * methods always write. The dump methods record the contents of /proc/cpuinfo and /proc/meminfo,
 * build properties, and lists of camera sizes or formats, each framed by "===" header and footer
 * lines.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CLog {
	
	/**
	 * Lock object that serialises every file write, so the shared m_bos stream is only used by one
	 * writer at a time.
	 */
	Object obj;
	
	File m_file;
	FileOutputStream m_output;
	BufferedOutputStream m_bos;
	
	String m_strSavePath ;
	String m_strFileNameBase ;
	String m_strFileName ;
	
	Handler		handle;
	boolean		m_bLog;
	/**
	 * Set while writeLog runs; a writeLog call that sees it set returns at once without writing
	 * and without counting toward the throttle.
	 */
	boolean		m_bLock;
	
	/**
	 * A throttled writeLog call is let through after this many skipped calls since the last write.
	 */
	final int   MAX_SKIP = 30;
	/**
	 * A writeLog call is also let through once this many milliseconds of uptime have passed since
	 * the last write.
	 */
	final int   MAX_SKIP_MSEC = 30000;
	int		m_iSkip;
	long	m_dwNow;
	
	/**
	 * All timestamps and the file-name date use Tokyo time, whatever the device's own zone is.
	 */
	TimeZone m_tz = TimeZone.getTimeZone("Asia/Tokyo");
	
	public CLog(String arg_strMark) {
		// 時刻
		Calendar now = Calendar.getInstance(m_tz);

		handle = new Handler();
    	m_bLog = true;
    	m_bLock = false;
    	// Starting at MAX_SKIP makes the first writeLog call pass the throttle and write.
    	m_iSkip = MAX_SKIP;
		m_dwNow = SystemClock.uptimeMillis() ;

		// ログ保存ディレクトリの作成
		m_strSavePath = Environment.getExternalStorageDirectory().toString() + "/VQSCLog";
		File dir = new File(m_strSavePath);
		if (!dir.exists()) {
		// mkdir creates only the last directory level.
		dir.mkdir();
		}

		//FileNameの作成
		m_strFileNameBase = String.format("%04d%02d%02d",now.get(Calendar.YEAR),now.get(Calendar.MONTH)+1,now.get(Calendar.DATE));
		// Yields "<yyyyMMdd><mark>Log.txt", with the date taken once here, so later records keep
		// going to this file.
		m_strFileName = m_strFileNameBase + arg_strMark + "Log.txt";
		obj = new Object() ;
	}
	
    void closefile(){
    	m_bLog = false;
    }

    /**
     * Builds a prefix such as "yyyy/MM/dd HH:mm:ss.SSS:", adding 1 to the zero-based Calendar
     * month.
     */
    String getTimeStr(){
		// 時刻
		Calendar now = Calendar.getInstance(m_tz);
		return String.format("%04d/%02d/%02d %02d:%02d:%02d.%03d:",
			 now.get(Calendar.YEAR),now.get(Calendar.MONTH)+1,now.get(Calendar.DATE),
			 now.get(Calendar.HOUR_OF_DAY),now.get(Calendar.MINUTE),now.get(Calendar.SECOND),now.get(Calendar.MILLISECOND));
    }
    
	/**
	 * Caller-tagged, throttled log write; no line break is added, so arg_str must carry its own.
	 */
	public void writeLog(String arg_str) {
		if (m_bLock == true) {
			return;
		}
		m_bLock = true;
		
		synchronized (obj) {
			long lCheckSystemClock = SystemClock.uptimeMillis() ;
			
			// Skips while under 30 s since the last write and fewer than 30 skips. Trace: after a
			// write m_iSkip is 0; calls 1 to 30 within 30 s raise it to 30 and return, and call 31
			// writes and resets both the count and the clock.
			if (((lCheckSystemClock - m_dwNow) < MAX_SKIP_MSEC) && (m_iSkip < MAX_SKIP)) {
				m_iSkip++;
				m_bLock = false;
				return;
			}
			
			m_dwNow = lCheckSystemClock;
			m_iSkip = 0;
			
    	    // 呼び出し元のスタック情報を取得
    	    StackTraceElement[] stacks = new Exception().getStackTrace();
    	    // [1]には自分を呼び出したクラスとメソッド
    	    String[] strClassName = stacks[1].getClassName().split("\\.");
    	    // stacks[1] is the method that called writeLog; the last dot-separated part of its
    	    // class name gives a tag such as "MainActivity#onCreate".
    	    String strSub = strClassName[strClassName.length - 1].trim()+
    	    			    "#"+stacks[1].getMethodName().trim();	// 呼び出し元クラス
    		String strCar = getTimeStr() + " ["+ strSub +"]: " + arg_str ;
    		try {
    			// The true flag appends to the file, and the stream is opened and closed on every
    			// record.
    			m_bos = new BufferedOutputStream(new FileOutputStream(m_strSavePath + "/" + m_strFileName,true));
    			m_bos.write(strCar.getBytes());
    			m_bos.close();
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
		}
		m_bLock = false;
	}
	/*************************************************************************************************/
	public void writeInfoLog(String arg_str) {
	
		// Same record format as writeLog, but it neither checks m_bLock nor throttles, so every
		// call writes.
		synchronized (obj) {
    	    // 呼び出し元のスタック情報を取得
    	    StackTraceElement[] stacks = new Exception().getStackTrace();
    	    // [1]には自分を呼び出したクラスとメソッド
    	    String[] strClassName = stacks[1].getClassName().split("\\.");
    	    String strSub = strClassName[strClassName.length - 1].trim()+
    	    			    "#"+stacks[1].getMethodName().trim();	// 呼び出し元クラス
    		String strCar = getTimeStr() + " ["+ strSub +"]: " + arg_str ;
    		try {
    			m_bos = new BufferedOutputStream(new FileOutputStream(m_strSavePath + "/" + m_strFileName,true));
    			m_bos.write(strCar.getBytes());
    			m_bos.close();
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
		}
	}
	//
	// CPU & MEM Info
	//
	public void writeSystem() {
		// An exception at any step is printed and stops the rest of the dump, so the file may end
		// partway through a section.
		synchronized (obj) {
			try {
				m_bos = new BufferedOutputStream(new FileOutputStream(m_strSavePath + "/" + m_strFileName,true));
				String strCar = getTimeStr() + "\n";
				m_bos.write(strCar.getBytes());

                //CPU
				File fInfo = new File("/proc/cpuinfo");
				// /proc files are copied line by line, with a newline re-added after each line
				// because readLine strips it.
				FileReader filereader = new FileReader(fInfo);
				if(filereader != null){
					strCar = "=== CPUInfo ===\n" ;
	    			m_bos.write(strCar.getBytes());
					BufferedReader br = new BufferedReader(filereader);
					String line = br.readLine();
					while(line != null){
						strCar = line + "\n";
		    			m_bos.write(strCar.getBytes());
						line = br.readLine();
					}
					br.close();
					filereader.close();
					strCar = "===============\n\n" ;
	    			m_bos.write(strCar.getBytes());
				}

				File fInfomem = new File("/proc/meminfo");
				FileReader filereadermem = new FileReader(fInfomem);
				if(filereadermem != null){
					strCar = "=== MEMInfo ===\n" ;
	    			m_bos.write(strCar.getBytes());
					BufferedReader br = new BufferedReader(filereadermem);
					String line = br.readLine();
					while(line != null){
						strCar = line + "\n";
		    			m_bos.write(strCar.getBytes());
						line = br.readLine();
					}
					br.close();
					filereadermem.close();
					strCar = "==============\n\n" ;
	    			m_bos.write(strCar.getBytes());
				}

				// Build and Build.VERSION values, one "NAME:value" line each.
				strCar = "=== SystemInfo ===\n" ;
    			m_bos.write(strCar.getBytes());
    			
				strCar = "BOARD:" + android.os.Build.BOARD +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "BOOTLOADER:" + android.os.Build.BOOTLOADER +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "BRAND:" + android.os.Build.BRAND +"\n";
				m_bos.write(strCar.getBytes());

				strCar = "CPU_ABI:" + android.os.Build.CPU_ABI +"\n";
				m_bos.write(strCar.getBytes());

				strCar = "CPU_ABI2:" + android.os.Build.CPU_ABI2 +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "DEVICE:" + android.os.Build.DEVICE +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "DISPLAY:" + android.os.Build.DISPLAY +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "FINGERPRINT:" + android.os.Build.FINGERPRINT +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "HARDWARE:" + android.os.Build.HARDWARE +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "HOST:" + android.os.Build.HOST +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "ID:" + android.os.Build.ID +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "MANUFACTURER:" + android.os.Build.MANUFACTURER +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "MODEL:" + android.os.Build.MODEL +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "PRODUCT:" + android.os.Build.PRODUCT +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "TAGS:" + android.os.Build.TAGS +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "TIME:" + android.os.Build.TIME +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "TYPE:" + android.os.Build.TYPE +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "UNKNOWN:" + Build.UNKNOWN +"\n";
				m_bos.write(strCar.getBytes());

				strCar = "USER:" + android.os.Build.USER +"\n";
				m_bos.write(strCar.getBytes());

				strCar = "VERSION.CODENAME:" + android.os.Build.VERSION.CODENAME +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "VERSION.INCREMENTAL:" + android.os.Build.VERSION.INCREMENTAL +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "VERSION.RELEASE:" + android.os.Build.VERSION.RELEASE +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "VERSION.SDK_INT:" + android.os.Build.VERSION.SDK_INT +"\n";
				m_bos.write(strCar.getBytes());
				
				strCar = "==================\n\n";
				m_bos.write(strCar.getBytes());
				
				m_bos.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
		//
		// SupportedPreviewSize
		//
		public void writeSupportedPreviewSizes(List<Camera.Size> arg_sizeList) {
			// Writes one line per size, with width as x and height as y; an empty list gives just
			// the header and footer.
			synchronized (obj) {
				try {
					m_bos = new BufferedOutputStream(new FileOutputStream(m_strSavePath + "/" + m_strFileName,true));
					
					String strCar = getTimeStr() + "\n=== SupportedPreviewSizes ===\n";
					m_bos.write(strCar.getBytes());
					
					for(Camera.Size currSize : arg_sizeList){
						strCar = String.format("x = %d, y = %d\n", currSize.width, currSize.height);
		    			m_bos.write(strCar.getBytes());
					}

					strCar = "=============================\n\n";
	    			m_bos.write(strCar.getBytes());
					m_bos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
	}
	
	/**
	 * Same layout as the preview-size dump, under its own header.
	 */
	public void writeSupportedPictureSizes(List<Camera.Size> arg_sizeList) {
		synchronized (obj) {
			try {
				m_bos = new BufferedOutputStream(new FileOutputStream(m_strSavePath + "/" + m_strFileName,true));
				
				String strCar = getTimeStr() + "\n=== SupportedPictureSizes ===\n";
				m_bos.write(strCar.getBytes());
				
				for(Camera.Size currSize : arg_sizeList){
					strCar = String.format("x = %d, y = %d\n", currSize.width, currSize.height);
	    			m_bos.write(strCar.getBytes());
				}

				strCar = "=============================\n\n";
    			m_bos.write(strCar.getBytes());
				m_bos.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	public void writeSupportedPreviewFormats(List<Integer> arg_spList) {
		synchronized (obj) {
			try {
				m_bos = new BufferedOutputStream(new FileOutputStream(m_strSavePath + "/" + m_strFileName,true));
				
				String strCar = getTimeStr() + "\n=== SupportedPreviewFormats ===\n";
				m_bos.write(strCar.getBytes());
				
				for(Integer currSize : arg_spList){
					// Each format is written as its raw integer code in decimal.
					strCar = String.format("%d\n", currSize.intValue());
	    			m_bos.write(strCar.getBytes());
				}

				strCar = "===============================\n\n";
    			m_bos.write(strCar.getBytes());
				m_bos.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
