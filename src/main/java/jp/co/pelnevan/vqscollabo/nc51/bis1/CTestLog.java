/*
 * Appends timestamped messages to a dated text file under the device's external storage directory.
 * The constructor fixes the folder and a file name built from the construction date plus a mark.
 * writeInfoLog tags each message with the current time and the calling class and method, then
 * opens, appends to and closes the file while holding a lock on obj.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

public class CTestLog {
    final int MAX_SKIP = 30; //表示間隔
    final int MAX_SKIP_MSEC = 1000*MAX_SKIP; //表示間隔
    TimeZone m_tz = TimeZone.getTimeZone("Asia/Tokyo");

    Handler handle ;
    boolean m_bLog = true;
    boolean m_bLock = false;

    int m_iSkip = MAX_SKIP;
    long m_dwNow = SystemClock.uptimeMillis();
    String m_strFileName ;
    String m_strFileNameBase ;
    String m_strSavePath ;
    BufferedOutputStream m_bos ;
    FileOutputStream m_output;
    File 		m_file;

    Object obj;

    public CTestLog( String arg_strSubPath, String arg_strMark ) {
        Calendar now = Calendar.getInstance( m_tz );
        // new Handler() binds to the constructing thread's Looper, so this constructor must run on
        // a thread that has one.
        handle = new Handler();


        String	strSubPath;
        // A non-empty sub path without a leading slash gets one, so "logs" and "/logs" both end up
        // as the storage root plus /logs.
        if(( arg_strSubPath.length() > 0 ) &&
                ( 0 != arg_strSubPath.substring(0, 1).compareTo("/") ))
            strSubPath = "/";
        else
            strSubPath = "";
        strSubPath = strSubPath + arg_strSubPath;
        strSubPath = Environment.getExternalStorageDirectory().toString() + strSubPath;

        m_strSavePath = strSubPath;
        File file = new File(strSubPath);
        if (!file.exists()) { //フォルダがなかったら作成
            // mkdir creates only the last folder level, and its result is not checked.
            file.mkdir();
        }

        // The date is read once here, so an instance still running after midnight keeps writing to
        // the first day's file.
        m_strFileNameBase = String.format("%04d%02d%02d",
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH)+1,
                now.get(Calendar.DATE));

        m_strFileName = m_strFileNameBase + arg_strMark + "Log.txt";

        obj = new Object();
    }

    void closefile() {
        m_bLog = false;
    }

    String getTimeStr() {
        Calendar now = Calendar.getInstance( m_tz );

        return String.format("%04d/%02d/%02d %02d:%02d:%02d.%03d:",
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH)+1,
                now.get(Calendar.DATE),
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND),
                now.get(Calendar.MILLISECOND));

    }

    public void writeInfoLog( String arg_str ) {
        synchronized( obj ) {
            StackTraceElement[] e = (new Exception()).getStackTrace();
            // Element 0 is writeInfoLog itself, so element 1 is its caller; the class name is cut
            // to the part after the last dot.
            String strClassName = e[1].getClassName();
            strClassName = strClassName.split("\\.")[strClassName.split("\\.").length-1];
            String strFuncName = e[1].getMethodName();
            strFuncName = strClassName.trim() + "#" + strFuncName.trim();
            // No line break is added, so callers must include their own.
            arg_str = getTimeStr() + " [" + strFuncName + "]: " + arg_str;

            try{
                // The file is reopened in append mode for each message; on failure the trace is
                // printed and the message is lost.
                m_bos = new BufferedOutputStream( new FileOutputStream( m_strSavePath + "/" + m_strFileName, true) ); //追記modeをtrueでON
                m_bos.write( arg_str.getBytes() );
                m_bos.close();
            } catch(Exception e2) {
                e2.printStackTrace();
                return;
            }

        }
    }
}
