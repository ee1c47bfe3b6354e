/*
 * Holds a callback slot that receives a JSONObject with an int type, plus fields for timer state.
 * Callers register their listener through setCallbacks. The no-argument constructor is private, so
 * outside code can only construct it with the boolean constructor.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import org.json.JSONObject;

public class VQSCExitTimer {
	/**
	 *  callback
	 */
	private VQSCExitTimerCallbacks m_callbacks;

	public void setCallbacks(VQSCExitTimerCallbacks callbacks){
		m_callbacks = callbacks;
	}
	
	/**
	 * Implementers receive the parameters as JSON together with an integer that tells the kinds
	 * apart.
	 */
	public static interface VQSCExitTimerCallbacks {
		public void recvJsonParams(JSONObject params, int type);
	}

	private boolean m_fDaemon;
	private int m_iExitTimerStat;
	private long m_lLimitTime;
	private long m_lPastTime;
	private long m_lMinutes;
	private long m_lSecond;
	

	private VQSCExitTimer(){}

	public VQSCExitTimer(boolean fDaemon){
		m_fDaemon = true;
	}
}
