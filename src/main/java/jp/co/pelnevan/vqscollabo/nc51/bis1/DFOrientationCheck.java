/*
 * Shows a two-button confirmation dialog whose message comes from a string resource ID.
 * newInstance stores the ID in the fragment arguments, and onCreateDialog reads it back, builds a
 * title-less dialog from a layout chosen by display class, and sets the message text through the
 * host activity. onAttach accepts only a vqsmCollaboActivity host, which getAct's cast depends on.
 * closeDlg dismisses the dialog if one exists.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

public class DFOrientationCheck extends DialogFragment{
	Handler	m_handler;
	boolean	m_bOpen;
	Point	m_pDlgPos;
	Point	m_pDlgSize;
	ListView m_listView;
	int		m_iWidth;
	int		m_iHeight;
	
	public final int POS_SPEAK = 0;
	public final int POS_EXIT = 1;
	
	/**
	 * The ID goes into the arguments bundle under "stringid" and not into a field, so it survives
	 * when the framework re-creates the fragment.
	 */
	public static DFOrientationCheck newInstance(int arg_iStringID) {
		DFOrientationCheck dfoc = new DFOrientationCheck();
		Bundle args = new Bundle();
		args.putInt("stringid", arg_iStringID);
		dfoc.setArguments(args);
		
		return dfoc;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any other host type throws UnsupportedOperationException, so getAct's cast cannot fail
		// while the fragment is attached.
		if(activity instanceof vqsmCollaboActivity) {
			
		}
		else throw new UnsupportedOperationException("UnsupportedOperationException");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		getArguments();
		// If "stringid" was never set, Bundle.getInt returns 0.
		int iStrID = getArguments().getInt("stringid");
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dispSize.DISPLAY_ENUM dm = dispSize.getDisplayEnum2(dialog.getWindow().getWindowManager(), getResources().getDisplayMetrics());
		m_handler	=	new Handler();
		// requestFeature must run before setContentView at the end of this method, or Android
		// throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);			//タイトル非表示
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		int iResID = 0;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int iDensityDpi = metrics.densityDpi;
		// Every branch, including both sides of the density test, selects customconfirmdlg, so the
		// display class does not change the layout.
		if(dm == dispSize.DISPLAY_ENUM.SIZE_1024_600 || dm == dispSize.DISPLAY_ENUM.SIZE_MDPI_L){
			iResID = R.layout.customconfirmdlg;
		}
		else if(dm == dispSize.DISPLAY_ENUM.SIZE_1920_1200 || dm == dispSize.DISPLAY_ENUM.SIZE_TVDPI){
			iResID = R.layout.customconfirmdlg;
		}
		else if(dm == dispSize.DISPLAY_ENUM.SIZE_XXHDPI){
			iResID = R.layout.customconfirmdlg;
		}
		else if(dm == dispSize.DISPLAY_ENUM.SIZE_1920_1080 || dm == dispSize.DISPLAY_ENUM.SIZE_HDPI ){
			if(iDensityDpi >= DisplayMetrics.DENSITY_XXHIGH ){
				iResID = R.layout.customconfirmdlg;
			}
			else{
				iResID = R.layout.customconfirmdlg;
			}
		}
		else if(dm == dispSize.DISPLAY_ENUM.SIZE_XHDPI){
			iResID = R.layout.customconfirmdlg;
		}
		else if(dm == dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI){
			iResID = R.layout.customconfirmdlg;
		}
		else{
			iResID = R.layout.customconfirmdlg;
		}
		
		dialog.setContentView(iResID);
		// findViewById returns null if the layout lacks this ID, and setText would then throw.
		TextView tvMes = (TextView)dialog.findViewById(R.id.textviewconfirmdlgmes);
		tvMes.setText(getAct().getString(iStrID));

		View.OnClickListener lOK = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

		View.OnClickListener lCancel = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		
		
		dialog.findViewById(R.id.buttonConfirmDlgPositive).setOnClickListener(lOK);
		dialog.findViewById(R.id.buttonConfirmDlgNegative).setOnClickListener(lCancel);

		return dialog;
	}
	

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
		
	/**
	 * Does nothing when no dialog has been created or it is already gone.
	 */
	void	closeDlg(){
		if (getDialog() == null)
		{
		}
		else{
			getDialog().dismiss();
		}
	}
	
	/**
	 * getActivity returns null once the fragment is detached, so this result can be null.
	 */
	vqsmCollaboActivity getAct(){
		return (vqsmCollaboActivity)getActivity();
	}
	
	void	check(){
	}
}
