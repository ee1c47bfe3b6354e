/*
 * Measures overall CPU usage. It runs cat on /proc/stat, keeps the aggregate "cpu" line, and turns
 * the change between two samples into user, nice, system and idle percentages. startcpu takes a
 * baseline, then starts a 5-second CountDownTimer whose onFinish samples again and restarts the
 * timer. This repeats until endcpu sets cpuStop and cancels the timer. Results stay in fields read
 * through the getters. Static helpers count processor entries in /proc/cpuinfo and read a stream
 * into a string.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.os.CountDownTimer;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class cpu {
	/**
	 * Split fields of the previous sample; null until the first cpuproc call.
	 */
	List<String> cpuOld;
	List<String> cpuNew;
    float total;
    boolean cpuStop;
    /**
     * Lock around the cpuStop check in onFinish that decides whether to restart the timer.
     */
    Object cpuObj;
    
    public void startcpu() {
    	cpuproc(false);	//１回目は比較元作成
    	m_cdtTimerCPU.start();
    	Log.i("CPU_VALUES_LINE","startcpu");
    }
    
    /**
     * A single 5-second countdown with an empty onTick; onFinish restarts it, which makes sampling
     * periodic.
     */
    CountDownTimer m_cdtTimerCPU = new CountDownTimer(5000,5000) {
    	
    	@Override
    	public void onTick(long millisUntilFinished) {
    		
    	}
    	@Override
    	public void onFinish() {
    		if (m_iMyPID==-1) {
    			cpuproc(true);
    		}
    		else {
    			cpuproc(true);
    		}
    		synchronized (cpuObj) {	//同期化
		    	if (!cpuStop) {
		    		m_cdtTimerCPU.start();
		    	}
    		}
    	}
    };
    
    public cpu() {
    	cpuObj = new Object();
    	cpuStop = false;
    	user = 0;
    	nice = 0;
    	sys = 0;
    	idle = 0;
    	m_iMyPID = -1;
    }
    
    //arg_flg=falseのときは比較元の作成のみ
    public void cpuproc(boolean arg_flg) {
    	if (!cpuStop) {
			String []command={"/system/bin/cat","/proc/stat"};
			StringBuffer cpuBuffer = new StringBuffer();
			ProcessBuilder p=new ProcessBuilder(command);
			try
			{
				Process process=p.start();
				InputStream in = process.getInputStream();
				
				byte[] byteWord = new byte[1024];
				while(in.read(byteWord) != -1) {
					cpuBuffer.append(new String(byteWord));
				}
				
				in.close();
			}
			catch (IOException ex)
			{}
			
			String cpuLine=cpuBuffer.toString();
			int i1 = cpuLine.indexOf("cpu");
			int i2 = cpuLine.indexOf("cpu0");
			// Keeps the text from the aggregate label up to the first per-core label, so both
			// labels must be present.
			cpuLine = cpuLine.substring(i1, i2);
			
			// In the usual /proc/stat layout, two spaces follow the aggregate label, so splitting
			// on single whitespace leaves an empty index 1; indices 2 to 5 are user, nice, system
			// and idle ticks.
			cpuNew = getValues(cpuLine);
			if (arg_flg) {
				if (cpuOld!=null) {
					// Example: deltas user 30, nice 0, system 20 and idle 150 give a total of 200,
					// so user 15, system 10 and idle 75 percent.
					total=( ( Float.valueOf(cpuNew.get(2))-Float.valueOf(cpuOld.get(2)) )+
							( Float.valueOf(cpuNew.get(3))-Float.valueOf(cpuOld.get(3)) )+
							( Float.valueOf(cpuNew.get(4))-Float.valueOf(cpuOld.get(4)) )+
							( Float.valueOf(cpuNew.get(5))-Float.valueOf(cpuOld.get(5)) ) );
					user=100*( Float.valueOf(cpuNew.get(2))-Float.valueOf(cpuOld.get(2)) )/total;
					nice=100*( Float.valueOf(cpuNew.get(3))-Float.valueOf(cpuOld.get(3)) )/total;
					sys=100*( Float.valueOf(cpuNew.get(4))-Float.valueOf(cpuOld.get(4)) )/total;
					idle=100*(Float.valueOf(cpuNew.get(5))-Float.valueOf(cpuOld.get(5)) )/total;
					Log.i("CPU_VALUES_LINE",String.format("user=%f nice=%f system=%f idle=%f total=%f",user,nice,sys,idle,total) );
					cpuOld.clear();
				}
			}
			// The new sample becomes the baseline for the next period whether or not percentages
			// were computed.
			cpuOld=cpuNew;
    	}
    }
    
    /**
     * Runs the same parse on the output of /proc/<pid>/stat; unlike cpuproc, it reads cpuOld
     * without a null check, so an earlier call with arg_flg false must set the baseline.
     */
    public void cpuproc_pid(boolean arg_flg,int arg_ipid) {
    	if (!cpuStop) {
			String []command={"/system/bin/cat","/proc/"+String.valueOf(arg_ipid)+"/stat"};
			StringBuffer cpuBuffer = new StringBuffer();
			ProcessBuilder p=new ProcessBuilder(command);
			try
			{
				Process process=p.start();
				InputStream in = process.getInputStream();
				
				byte[] byteWord = new byte[1024];
				while(in.read(byteWord) != -1) {
					cpuBuffer.append(new String(byteWord));
				}
				
				in.close();
			}
			catch (IOException ex)
			{}
			
			String cpuLine=cpuBuffer.toString().trim();
			int i1 = cpuLine.indexOf("cpu");
			int i2 = cpuLine.indexOf("cpu0");
			cpuLine = cpuLine.substring(i1, i2);
			
			cpuNew = getValues(cpuLine);
			if (arg_flg) {
				total=( ( Float.valueOf(cpuNew.get(2))-Float.valueOf(cpuOld.get(2)) )+
						( Float.valueOf(cpuNew.get(3))-Float.valueOf(cpuOld.get(3)) )+
						( Float.valueOf(cpuNew.get(4))-Float.valueOf(cpuOld.get(4)) )+
						( Float.valueOf(cpuNew.get(5))-Float.valueOf(cpuOld.get(5)) ) );
				user=100*( Float.valueOf(cpuNew.get(2))-Float.valueOf(cpuOld.get(2)) )/total;
				nice=100*( Float.valueOf(cpuNew.get(3))-Float.valueOf(cpuOld.get(3)) )/total;
				sys=100*( Float.valueOf(cpuNew.get(4))-Float.valueOf(cpuOld.get(4)) )/total;
				idle=100*(Float.valueOf(cpuNew.get(5))-Float.valueOf(cpuOld.get(5)) )/total;
				Log.i("CPU_VALUES_LINE",String.format("user=%f nice=%f system=%f idle=%f",user,nice,sys,idle) );
				cpuOld.clear();
			}
			cpuOld=cpuNew;
    	}
    }
    
    /**
     * Each whitespace character splits, so runs of spaces give empty strings; the ArrayList copy
     * allows the later clear calls, which the fixed-size Arrays.asList view would reject.
     */
    List<String> getValues(String arg_str) {
    	String[] str =arg_str.split("\\s");
    	List<String> strlist = new ArrayList<String>(Arrays.asList(str));
    	return strlist;
    }

    /**
     * Sets cpuStop first so a pending onFinish sees it and does not restart the timer.
     */
    void endcpu() {
    	cpuStop = true;
    	
    	if (cpuOld!=null) {
    		cpuOld.clear();
    	}
    	if (cpuNew!=null) {
    		cpuNew.clear();
    	}
    	if (m_cdtTimerCPU!=null) {
    		m_cdtTimerCPU.cancel();
    	}
    }
    float user;
    float nice;
    float sys;
    float idle;
    float getUser() {
    	return user;
    }
    float getNice() {
    	return nice;
    }
    float getSys() {
    	return sys;
    }
    float getIdle() {
    	return idle;
    }
    float getTotal() {
    	return total;
    }
    /**
     * Non-idle share; for the example above, 15 + 0 + 10 gives 25.
     */
    float getUseTotal() {
    	return getUser()+getNice()+getSys();
    }
    
    /**
     * Starts at -1; onFinish tests it, and both of its branches call cpuproc.
     */
    int m_iMyPID = -1;
    
    /**
     * Counts lines that split on ":" into exactly two parts, where the first is "processor" and
     * the second parses as an integer; it returns 0 if the file cannot be opened.
     */
    static int getCoreNum(){
        int iRet = 0;
        File fInfo = new File( "/proc/cpuinfo" );
        FileReader filereader = null;
        try {
			filereader = new FileReader( fInfo );
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}
		if(filereader != null)
		{
	        BufferedReader br = new BufferedReader( filereader );
	        String str;
			try {
				while( ( str = br.readLine( ) ) != null ){
					//":" で2つに分割でき、前が"processor"で後ろが数値の行を数える
					Log.d("cpu", str);
					String[] s = str.split( ":" );
					if( ( s.length == 2 ) && ( s [ 0 ].trim( ).equalsIgnoreCase( "processor" ) ) ) {
						try {
							Integer.parseInt( s [ 1 ].trim( ) );
							iRet++;
						} catch ( NumberFormatException e ) {
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	        try {
				br.close( );
			} catch (IOException e) {
				e.printStackTrace();
			}
	        try {
				filereader.close( );
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
		return iRet;
    }
    
    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks until end of stream.
     */
    static String changeIS(InputStream is){
               BufferedReader reader = null;
               try {
                      reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
               } catch (UnsupportedEncodingException e1) {
                      e1.printStackTrace();
               }
               StringBuilder sb = new StringBuilder();
               char[] b = new char[1024];
               try {
            	   int readBytes = 0;
            	   while( (readBytes = reader.read(b)) >= 0){
                      sb.append(b, 0, readBytes);
               }
               } catch (IOException e) {
                      e.printStackTrace();
               }
               return sb.toString();

    }
}
