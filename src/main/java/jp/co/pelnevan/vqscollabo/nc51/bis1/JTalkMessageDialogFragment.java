/*
 * Builds a non-cancelable message dialog with a title, a message, a language icon, up to two
 * buttons and two progress indicators, all read from the fragment's arguments bundle. newInstance
 * fills that bundle, and onCreateDialog sizes the window and runs the setup methods that apply the
 * bundle to the views. The setters for title, message, font sizes and progress write into the
 * bundle while m_dialog is still null, and change the views directly once it exists, so values set
 * before showing are applied at creation. Button presses and dismissJTMessageWithButtonIndex
 * report to the one registered listener, then dismiss.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Message表示用DialogFragment
 */
public class JTalkMessageDialogFragment extends DialogFragment {

	/**
	 * ボタン状態定義: なし
	 *  
	 */
	public static final int JTMB_BTN_NONE          = 0;
	/**
	 * ボタン状態定義: Cancel
	 */
	public static final int JTMB_BTN_CANCEL        = 1;
	/**
	 * ボタン状態定義: OK
	 */
	public static final int JTMB_BTN_OK            = 2;
	/**
	 * ボタン状態定義: いちから OK
	 */
	public static final int JTMB_BTN_OK2           = 11;
	/**
	 * ボタン状態定義: 終了
	 */
	public static final int JTMB_BTN_EXIT          = 12;
	/**
	 * ボタン状態定義: 完了
	 */
	public static final int JTMB_BTN_COMP          = 13;
	/**
	 * ボタン状態定義: 中止（通信中の映像/音声停止）
	 */
	public static final int JTMB_BTN_STOP_CALL     = 14;

	/**
	 * 最小サイズ
	 */
	public static final int JTMB_MIN_WIDTH = 400;

	/**
	 * タイトル文字サイズデフォルト値
	 */
	public static final float JTMB_DEF_TITLE_FONT_SIZE = 22.f;
	/**
	 * タイトル文字サイズデフォルト値
	 * (phone)
	 */
	public static final float JTMB_DEF_TITLE_FONT_SIZE_PH = 18.f;
	/**
	 * メッセージ文字サイズデフォルト値
	 */
	public static final float JTMB_DEF_MESSAGE_FONT_SIZE = 18.f;
	/**
	 * メッセージ文字サイズデフォルト値
	 * (phone)
	 */
	public static final float JTMB_DEF_MESSAGE_FONT_SIZE_PH = 14.f;

	/**
	 * Keys of the arguments bundle shared by newInstance, the setters and the setup methods.
	 */
	public static final String FIELD_TITLE                    = "title";
	public static final String FIELD_MESSAGE                  = "message";
	public static final String FIELD_LANGAGE                  = "lang";
	public static final String FIELD_OK                       = "ok";
	public static final String FIELD_CANCEL                   = "cancel";
	public static final String FIELD_PROGRESS_VISIBLE         = "progressVisible";
	public static final String FIELD_PROGRESS_HORIZONTAL_VISIBLE = "progressHorizontalVisible";
	public static final String FIELD_PROGRESS = "progress";
	public static final String FIELD_PROGRESS_MAX = "progressMax";
	public static final String FIELD_TITLE_FONT_SIZE = "titleFontSize";
	public static final String FIELD_MESSAGE_FONT_SIZE = "messageFontSize";
	
	/**
	 * Dialog
	 */
	Dialog m_dialog;
	
	/**
	 * 受信用パラメータ保持
	 */
	private int m_iProgress = 0;
	/**
	 * Copies of the bar's value and maximum once the dialog exists; setProgress and setProgressMax
	 * clamp against them.
	 */
	private int m_iMax      = 0;

	/**
	 * コンストラクタ用static関数
	 * @param OK Button
	 * @param Cancel Button
	 * @return
	 */
	public static JTalkMessageDialogFragment newInstance(Activity activity, int iOK, int iCancel) {
		// Title, message and language stay unset, so their views are hidden.
		return newInstance(activity, null, null, iOK, iCancel, null);
	}

	/**
	 * コンストラクタ用static関数
	 * @param title
	 * @param message
	 * @param OK Button
	 * @param Cancel Button
	 */
	public static JTalkMessageDialogFragment newInstance(Activity activity, String strTitle, String strMessage, int iOK, int iCancel, String strLang) {
		JTalkMessageDialogFragment f = new JTalkMessageDialogFragment();

		// 受信パラメータの設定
		Bundle args = new Bundle();
		// Null values are left out of the bundle; the setup methods hide a view whose key is
		// absent.
		if (strTitle != null) {
			args.putString(FIELD_TITLE, strTitle);
		}
		if (strMessage != null) {
			args.putString(FIELD_MESSAGE, strMessage);
		}
		if (strLang != null) {
			args.putString(FIELD_LANGAGE, strLang);
		}
		args.putInt(FIELD_OK, iOK);
		// Both button kinds are always stored, even when one is JTMB_BTN_NONE.
		args.putInt(FIELD_CANCEL, iCancel);
		
		/* 初期状態は非表示 */
		args.putBoolean(FIELD_PROGRESS_VISIBLE, false);
		args.putBoolean(FIELD_PROGRESS_HORIZONTAL_VISIBLE, false);
		args.putInt(FIELD_PROGRESS, 0);
		// Progress starts at 0 of a maximum of 100.
		args.putInt(FIELD_PROGRESS_MAX, 100);
		// A getSwDp result of 600 or more picks the larger default font sizes, 22 and 18; below
		// that, 18 and 14 are stored.
		if (VQSCDeviceUtil.getSwDp(activity) >= 600.f) {
			args.putFloat(FIELD_TITLE_FONT_SIZE, JTMB_DEF_TITLE_FONT_SIZE);
			args.putFloat(FIELD_MESSAGE_FONT_SIZE, JTMB_DEF_MESSAGE_FONT_SIZE);
		}
		else {
			args.putFloat(FIELD_TITLE_FONT_SIZE, JTMB_DEF_TITLE_FONT_SIZE_PH);
			args.putFloat(FIELD_MESSAGE_FONT_SIZE, JTMB_DEF_MESSAGE_FONT_SIZE_PH);
		}
		// Every setter later calls getArguments, so an instance not built here would have no
		// bundle to write into.
		f.setArguments(args);

		return f;
	}

	/**
	 * Builds the dialog afresh from the bundle each time the fragment creates it.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// 受信パラメータ格納
		Bundle args = getArguments();
		
		//Dialog create
		m_dialog = new Dialog(getActivity());
		// requestFeature must come before setContentView, or the window rejects it.
		m_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Dialog view設定
		m_dialog.setContentView(R.layout.dialog_jtalk_message);

		/*
		 * ダイアログ内のLayout設定
		 */
		// 	背景設定: 透明
		m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// キャンセル不可設定
		setCancelable(false);

		/*
		 *	Dialogサイズ設定 
		 */
		Point    dispSize = VQSCDeviceUtil.getRealSize(this.getActivity()); //get Display real size
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics(); // get Display medtrics

		// 画面サイズの取得
		float flMaxWidth = (dispSize.x > dm.heightPixels)? dispSize.x : dm.heightPixels;
		// 設定値のsetting
		float flDlgWidth = flMaxWidth / 2;
		// dpi再計算
		flDlgWidth = (JTMB_MIN_WIDTH < (flDlgWidth / dm.density))? flDlgWidth : JTMB_MIN_WIDTH * dm.density;
		// The width is half the larger of the real width and heightPixels, but at least 400dp.
		// With 1280 and density 2, half is 640px = 320dp, so 800px is used; with 1920, 960px =
		// 480dp is kept.
		int dialogWidth = (int)flDlgWidth;
		// Only the width is fixed; the height follows the content.
		m_dialog.getWindow().setLayout(dialogWidth, LayoutParams.WRAP_CONTENT);

		// 各ラベルの設定
		// title label
		// argsの値を設定する
		setupTitle(args);
		// メッセージ
		setupMessage(args);
		// サムネイル
		setupLangIcon(args);
		// button
		/*
		 * buttonは複数のImageが準備してあり、切り替える
		 */
		setupButtons(args);
		// progress
		setupProgress(args);
		// progress(horizontal)
		setupProgressHorizontal(args);
		
		return m_dialog;
	}
	
	//==============================================================================
	// method
	//==============================================================================
	
	//------------------------------------------------------------------------------------
	
	/**
	 * タイトルの値を設定する
	 * @param strTitle
	 */
	public void setTitle(String strTitle)
	{
		// Before creation the value waits in the bundle; afterwards a null title hides the label.
		if (m_dialog == null) {
			// 受信パラメータの設定
			Bundle args = getArguments();
			args.putString(FIELD_TITLE, strTitle);
			setArguments(args);
		}
		else {
			/*
			 *  タイトルの値
			 */
			TextView txt = (TextView)m_dialog.findViewById(R.id.textDialogTitle);
			txt.setText(strTitle);
			txt.setVisibility( (strTitle != null)? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * タイトルの文字サイズを設定する
	 * @param flSize
	 */
	public void setTitleFontSize(float flSize)
	{
		// Zero or negative sizes are ignored in both paths.
		if (flSize <= 0.f) return;
		if (m_dialog == null) {
			// 引数の値をargsに保持することで、再startに対応
			Bundle args = getArguments();
			args.putFloat(FIELD_TITLE_FONT_SIZE, flSize);
			setArguments(args);
		}
		else {
			/*
			 *  タイトルの値
			 */
			TextView txt = (TextView)m_dialog.findViewById(R.id.textDialogTitle);
			// Sizes are in dp, matching setupTitle.
			txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, flSize);
		}
	}

	//------------------------------------------------------------------------------------
	/**
	 * メッセージを設定する
	 * @param strMessage
	 */
	public void setMessage(String strMessage)
	{
		if (m_dialog == null) {
			// 引数の値をargsに保持することで、再startに対応
			Bundle args = getArguments();
			args.putString(FIELD_MESSAGE, strMessage);
			setArguments(args);
		}
		else {
			/*
			 *  メッセージの値
			 */
			TextView txt = (TextView)m_dialog.findViewById(R.id.textDialogMessage);
			txt.setText(strMessage);
			// A null message hides the label, as in setTitle.
			txt.setVisibility( (strMessage != null)? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * メッセージの文字サイズを設定する
	 * @param flSize
	 */
	public void setMessageFontSize(float flSize)
	{
		if (flSize <= 0.f) return;
		if (m_dialog == null) {
			// 引数の値をargsに保持することで、再startに対応
			Bundle args = getArguments();
			args.putFloat(FIELD_MESSAGE_FONT_SIZE, flSize);
			setArguments(args);
		}
		else {
			/*
			 *  メッセージの文字サイズ
			 */
			TextView txt = (TextView)m_dialog.findViewById(R.id.textDialogMessage);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, flSize);
		}
	}
	
	//------------------------------------------------------------------------------------
	/**
	 * サムネイル表示の設定
	 * @param strLang
	 */
	public void setLancIcon(String strLang)
	{
	}

	//------------------------------------------------------------------------------------
	/**
	 * プログレスバー表示/非表示切替
	 * @param bIsVisible
	 */
	public void setProgressVisibility(boolean bIsVisible)
	{
		// Spinner visibility, stored for setupProgress while the dialog does not exist yet.
		if (m_dialog == null) {
			Bundle args = getArguments();
			args.putBoolean(FIELD_PROGRESS_VISIBLE, bIsVisible);
			setArguments(args);
		}
		else {
			int iVis = (bIsVisible)? View.VISIBLE : View.GONE;
			// The spinner is a plain ProgressBar; the horizontal bar is a separate
			// VQSCJTalkProgressBar.
			ProgressBar progress = (ProgressBar)m_dialog.findViewById(R.id.progressDialog);
			progress.setVisibility(iVis);
		}
	}
	//------------------------------------------------------------------------------------
	/**
	 * プログレスバー(横）表示/非表示切替
	 * @param bIsVisible
	 */
	public void setProgressHorizontalVisibility(boolean bIsVisible)
	{
		if (m_dialog == null) {
			Bundle args = getArguments();
			args.putBoolean(FIELD_PROGRESS_HORIZONTAL_VISIBLE, bIsVisible);
			setArguments(args);
		}
		else {
			// The bar and its percentage text are shown or hidden together.
			int iVis = (bIsVisible)? View.VISIBLE : View.GONE;
			VQSCJTalkProgressBar progress = (VQSCJTalkProgressBar)m_dialog.findViewById(R.id.progressDialogStatus);
			progress.setVisibility(iVis);
			TextView txt = (TextView)m_dialog.findViewById(R.id.textProgressText);
			txt.setVisibility(iVis);
		}
	}
	
	//------------------------------------------------------------------------------------
	/**
	 * プログレスバーのSetProgress
	 */
	public void setProgress(int iProgress)
	{
		// Negative values are ignored and larger ones are clamped to the maximum, so with max 100
		// a call with 150 stores 100.
		if (iProgress >= 0) {
			if (m_dialog == null) {
				Bundle args = getArguments();
				// 値のセーブ時に大きさを補正
				if (iProgress > args.getInt(FIELD_PROGRESS_MAX)) {
					iProgress = args.getInt(FIELD_PROGRESS_MAX);
				}
				args.putInt(FIELD_PROGRESS, iProgress);
				setArguments(args);
			}
			else {
				// Clamped against m_iMax, which setupProgressHorizontal loaded or setProgressMax
				// set.
				m_iProgress = (iProgress > m_iMax)? m_iMax : iProgress;
				// Pushes the clamped value and the percentage text to the widgets.
				updateProgress(m_iProgress, m_iMax);
			}
		}
	}
	
	/**
	 * プログレスバーの最大値を設定する
	 * @param iMax
	 */
	public void setProgressMax(int iMax)
	{
		// Maxima below 1 are ignored, which keeps the division in updateProgress away from zero.
		if (iMax >= 1) {
			if (m_dialog == null) {
				Bundle args = getArguments();
				args.putInt(FIELD_PROGRESS_MAX, iMax);
				// Lowering the maximum pulls the stored progress down: progress 80 with a new
				// maximum of 50 becomes 50.
				if (iMax < args.getInt(FIELD_PROGRESS)) {
					args.putInt(FIELD_PROGRESS, iMax);
				}
				setArguments(args);
			}
			else {
				m_iMax = iMax;
				// Progress above the new maximum is pulled down, as in the bundle path.
				if (iMax < m_iProgress) {
					m_iProgress = iMax;
				}
				updateProgress(m_iProgress, m_iMax);
			}
		}
	}
	
	/**
	 * Progressの値をwidgetに反映させる
	 * @param iProgress
	 * @param iMax
	 */
	private void updateProgress(int iProgress, int iMax)
	{
		// Needs the created dialog; a maximum below 1 leaves the widgets unchanged.
		if (iMax >= 1) {
			// Clamping again here keeps the text from passing 100%.
			if (iProgress > iMax) iProgress = iMax;
			VQSCJTalkProgressBar progress = (VQSCJTalkProgressBar)m_dialog.findViewById(R.id.progressDialogStatus);
			progress.setProgress(iProgress);
			progress.setMax(iMax);
			// The percent is an integer rounded down: 37 of 120 gives 3700 / 120 = 30, shown as
			// 30%.
			int iPercent = (iProgress*100)/iMax;
			TextView txt = (TextView)m_dialog.findViewById(R.id.textProgressText);
			txt.setText(new StringBuilder().append(iPercent).append("%").toString());
		}
	}
	
	//------------------------------------------------------------------------------------

	// Dialogの中身を生成しStart時の処理を行う
	// 表示パラメータを保持するArgumentsを参照する
	//------------------------------------------------------------------------------------
	/**
	 * タイトルラベルの設定　
	 * @param args
	 */
	private void setupTitle(Bundle args)
	{
		// Runs from onCreateDialog after setContentView; the font size always comes from the
		// bundle, where newInstance put a default.
		TextView txt = (TextView)m_dialog.findViewById(R.id.textDialogTitle);
		// 文字サイズ設定
		txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, args.getFloat(FIELD_TITLE_FONT_SIZE));
		// 文字設定(無い場合は非表示)
		if (args.containsKey(FIELD_TITLE)) {
			txt.setText(args.getString(FIELD_TITLE));
			txt.setVisibility(View.VISIBLE);
		}
		else {
			txt.setVisibility(View.GONE);
		}
	}

	//------------------------------------------------------------------------------------
	// View値設定
	//------------------------------------------------------------------------------------
	/**
	 * Messageラベル設定
	 * @param args
	 */
	private void setupMessage(Bundle args)
	{
		// Same rule as setupTitle: a missing message key hides the label.
		TextView txt = (TextView)m_dialog.findViewById(R.id.textDialogMessage);
		// 文字サイズ設定
		txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, args.getFloat(FIELD_MESSAGE_FONT_SIZE));
		// 文字設定(無い場合は非表示)
		if (args.containsKey(FIELD_MESSAGE)) {
			txt.setText(args.getString(FIELD_MESSAGE));
			txt.setVisibility(View.VISIBLE);
		}
		else {
			txt.setVisibility(View.GONE);
		}
	}
	//------------------------------------------------------------------------------------
	/**
	 * 言語別アイコン設定
	 * @param args
	 */
	private void setupLangIcon(Bundle args)
	{
		ImageView img = (ImageView)m_dialog.findViewById(R.id.imageDialogLang);
		// Resource idの取得
		if (args.containsKey(FIELD_LANGAGE)) {
			// Looks up a drawable named flagmark_b_ plus the language value; getIdentifier returns
			// 0 when no such drawable exists, and the icon is then hidden.
			int res = getResources().getIdentifier("flagmark_b_" + args.get(FIELD_LANGAGE), "drawable", getActivity().getPackageName());
			if (res != 0) {
				img.setBackgroundResource(res);
				img.setVisibility(View.VISIBLE);
			}
			else {
				img.setVisibility(View.GONE);
			}
		}
		else {
			img.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Button設定
	 * OK/Cancelは押された時、押された時の動作を定義する
	 * @param args
	 */
	private void setupButtons(Bundle args)
	{
		Button buttonOk     = (Button)m_dialog.findViewById(R.id.positive_button);
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_onDialogButtonClickListener != null) {
					// iWhich is 1 from the OK button and 0 from the other two; the listener runs
					// before dismiss.
					m_onDialogButtonClickListener.onDialogButtonClick(getTag(), m_dialog, 1);
				}
				dismiss();
			}
		});
		Button buttonCancel = (Button)m_dialog.findViewById(R.id.negative_button);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_onDialogButtonClickListener != null) {
					m_onDialogButtonClickListener.onDialogButtonClick(getTag(), m_dialog, 0);
				}
				dismiss();
			}
		});
		Button buttonNeutral = (Button)m_dialog.findViewById(R.id.neutral_button);
		buttonNeutral.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_onDialogButtonClickListener != null) {
					// The neutral button passes 0 whichever image, OK or Cancel, it carries.
					m_onDialogButtonClickListener.onDialogButtonClick(getTag(), m_dialog, 0);
				}
				dismiss();
			}
		});
		
		// buttonの表示設定
		// OK/Cancel が設定されている場合
		int iOK = JTMB_BTN_NONE, iCancel = JTMB_BTN_NONE;
		// A missing key counts as JTMB_BTN_NONE.
		if (args.containsKey(FIELD_OK))     iOK     = args.getInt(FIELD_OK);
		if (args.containsKey(FIELD_CANCEL)) iCancel = args.getInt(FIELD_CANCEL);
		/**
		 * ButtonTypeに従って、表示非表示を設定する
		 * OK : ok button
		 * CANCEL : cancel button
		 * 両方 : OK/CANCEL
		 */
		
		if (iOK != JTMB_BTN_NONE && iCancel != JTMB_BTN_NONE) {
			// OK/Cancel Type
			buttonOk.setBackgroundResource(getButtonImage(iOK));
			buttonCancel.setBackgroundResource(getButtonImage(iCancel));
			buttonOk.setVisibility(View.VISIBLE);
			buttonCancel.setVisibility(View.VISIBLE);
			buttonNeutral.setVisibility(View.GONE);
		}
		else if (iOK != JTMB_BTN_NONE && iCancel == JTMB_BTN_NONE) {
			// OK only type
			buttonNeutral.setBackgroundResource(getButtonImage(iOK));
			// With one kind set, only the neutral button shows, wearing that kind's image.
			buttonOk.setVisibility(View.GONE);
			buttonCancel.setVisibility(View.GONE);
			buttonNeutral.setVisibility(View.VISIBLE);
		}
		else if (iOK == JTMB_BTN_NONE && iCancel != JTMB_BTN_NONE) {
			// Cancel only type
			buttonNeutral.setBackgroundResource(getButtonImage(iCancel));
			buttonOk.setVisibility(View.GONE);
			buttonCancel.setVisibility(View.GONE);
			buttonNeutral.setVisibility(View.VISIBLE);
		}
		else {
			// With neither set, no button shows; as the dialog is not cancelable, only
			// dismissJTMessageWithButtonIndex or dismiss can close it.
			buttonOk.setVisibility(View.GONE);
			buttonCancel.setVisibility(View.GONE);
			buttonNeutral.setVisibility(View.GONE);
		}
	}
	//------------------------------------------------------------------------------------
	/** ボタン種別により、表示ボタンのIdを返す:共通 */
	private int getButtonImage(int iImageIndex)
	{
		int res = 0;
		String strImageName = null;
			// Maps a button kind to a drawable name, not in numeric order: JTMB_BTN_OK (2) gives
			// btn_message_3, and JTMB_BTN_STOP_CALL (14) gives btn_message_1.
			switch (iImageIndex) {
				case JTMB_BTN_CANCEL:
					strImageName = "btn_message_2";
					break;
				case JTMB_BTN_OK:
					strImageName = "btn_message_3";
					break;
				case JTMB_BTN_OK2:
					strImageName = "btn_message_5";
					break;
				case JTMB_BTN_EXIT:
					strImageName = "btn_message_6";
					break;
				case JTMB_BTN_COMP:
					strImageName = "btn_message_4";
					break;
				case JTMB_BTN_STOP_CALL:
					strImageName = "btn_message_1";
					break;
				default:
					break;
			}
			// Returns the resource id found by name among this package's drawables; getIdentifier
			// gives 0 for a name with no drawable.
			res  = getResources().getIdentifier(strImageName, "drawable", getActivity().getPackageName());

		return res;
	}
	
	//------------------------------------------------------------------------------------
	/**
	 * Progress バー設定
	 * @param args
	 */
	private void setupProgress(Bundle args)
	{
		ProgressBar progress = (ProgressBar)m_dialog.findViewById(R.id.progressDialog);
		// A missing key reads as false, so the spinner stays hidden.
		if (args.getBoolean(FIELD_PROGRESS_VISIBLE, false)) {
			progress.setVisibility(View.VISIBLE);
		}
		else {
			progress.setVisibility(View.GONE);
		}
	}
	/**
	 * ProgressBar(横)設定
	 * @param args
	 */
	private void setupProgressHorizontal(Bundle args)
	{
		VQSCJTalkProgressBar progress = (VQSCJTalkProgressBar)m_dialog.findViewById(R.id.progressDialogStatus);
		TextView txt = (TextView)m_dialog.findViewById(R.id.textProgressText);
		
		// progress情報を再生成に対応
		m_iProgress = args.getInt(FIELD_PROGRESS);
		// updateProgress does nothing if the stored maximum is below 1, but newInstance and
		// setProgressMax only store maxima of 1 or more.
		m_iMax      = args.getInt(FIELD_PROGRESS_MAX);
		updateProgress(m_iProgress, m_iMax);
		if (args.getBoolean(FIELD_PROGRESS_HORIZONTAL_VISIBLE, false)) {
			progress.setVisibility(View.VISIBLE);
			txt.setVisibility(View.VISIBLE);
		}
		else {
			progress.setVisibility(View.GONE);
			txt.setVisibility(View.GONE);
		}
	}
	
	//------------------------------------------------------------------------------------

	/**
	 * Dialogをdismissする
	 * @param iButtonIndex 対応する番号
	 */
	public void dismissJTMessageWithButtonIndex(int iButtonIndex)
	{
		// Closes the dialog from code, passing any index straight to the listener, including ones
		// the buttons never send.
		if (m_onDialogButtonClickListener != null) {
			m_onDialogButtonClickListener.onDialogButtonClick(getTag(), m_dialog, iButtonIndex);
		}
		dismiss();
	}
	
	//------------------------------------------------------------------------------------
	/**
	 * DialogButtonClickListener用interface
	 *
	 */
	public interface onDialogButtonClickListener {
		/**
		 * 各ダイアログ表示中のイベントListener
		 */
		public void onDialogButtonClick(String dialogTag, Dialog dlg, int iWhich);
	}
	/**
	 * Only one listener is kept: setting a new one replaces it, and with none the buttons just
	 * dismiss. It lives only in this instance, not in the bundle.
	 */
	private onDialogButtonClickListener m_onDialogButtonClickListener;
	
	public void setDialogButtonClickListener(onDialogButtonClickListener listener)
	{
		m_onDialogButtonClickListener = listener;
	}
	
	/**
	 * ActionListenerを削除
	 */
	public void removeDialogButtonClickListener()
	{
		m_onDialogButtonClickListener = null;
	}
	
}
