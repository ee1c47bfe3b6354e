/*
 * Draws a segmented progress bar as a row of ImageViews, each showing an on or off image. Progress
 * and step count describe the same state on two scales: setting either one recomputes the other
 * and redraws the images. The images are created once at init from styled attributes, are rebuilt
 * by setMaxSteps, and are released when the view is detached.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class VQSCJTalkProgressBar extends LinearLayout {

	/**
	 * TAG
	 */
	public static final String TAG = VQSCJTalkProgressBar.class.getSimpleName();
	/**
	 * These short aliases are used for the layout params of each step image.
	 */
	private static final int MP = LayoutParams.MATCH_PARENT;
	private static final int WC = LayoutParams.WRAP_CONTENT;
	/**
	 * One drawable is used for a lit step and one for an unlit step.
	 */
	private static final int IMAGE_STEP_ON = R.drawable.led_on;
	private static final int IMAGE_STEP_OFF = R.drawable.led_off;
	private int m_iMax;
	private int m_iProgress;
	private int m_iMaxSteps;
	private int m_iCurrentSteps;
	private int m_iMarginStep;
	private ImageView[] m_imageSteps;
	private LinearLayout m_layoutTop;
	private Context m_context;

	public VQSCJTalkProgressBar(Context context) {
		this(context,null);
	}

	public VQSCJTalkProgressBar(Context context, AttributeSet attrs) {
		this(context,attrs ,0);
	}

	/**
	 * Every constructor ends in init, either directly or through this one.
	 */
	public VQSCJTalkProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context,attrs,defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	  public VQSCJTalkProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		  super(context,attrs,defStyleAttr,defStyleRes);
		  init(context, attrs, defStyleAttr);
	  }

	@Override
	protected void onAttachedToWindow() {


		super.onAttachedToWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releases the step images before detaching. m_imageSteps is then null, so
		// changedCurrentSteps draws nothing until setupImageSteps runs again, for example through
		// setMaxSteps.
		removeAllImageStep(m_layoutTop);
		super.onDetachedFromWindow();
	}

	/**
	 * init
	 */
	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		m_context = context;

		// Passing this as the root attaches the inflated layout to this LinearLayout. The returned
		// view is therefore this bar, and layout_top is found inside it.
		View view = LayoutInflater.from(context).inflate(R.layout.jtalk_progress_bar, this);
		m_layoutTop = (LinearLayout)view.findViewById(R.id.layout_top);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VQSCJTalkProgressBar, defStyleAttr, 0);
		// If the attributes are not set, the defaults are max 100, 20 steps and no margin between
		// steps.
		m_iMax = a.getInteger(R.styleable.VQSCJTalkProgressBar_max, 100);
		m_iMaxSteps = a.getInteger(R.styleable.VQSCJTalkProgressBar_maxSteps, 20);
		m_iMarginStep = a.getInteger(R.styleable.VQSCJTalkProgressBar_marginStep, 0);

		setupImageSteps(context, m_layoutTop, m_iMaxSteps, m_iMarginStep);

		// The TypedArray must be recycled after reading, and only after all values above have been
		// taken from it.
		a.recycle();
	}
	
	/**
	 * @param maxSteps maxsteps
	 */
	private void setupImageSteps(Context context, ViewGroup vg, int maxSteps, int marginStep){
		// Images are only built when none exist, so callers must call removeAllImageStep first to
		// rebuild.
		if(m_imageSteps == null){
			ImageView[] imageSteps = new ImageView[maxSteps];
			for(int ii = 0; ii < imageSteps.length; ii++) {
				imageSteps[ii] = new ImageView(context);
				imageSteps[ii].setAdjustViewBounds(true);
				imageSteps[ii].setBackground(null);
				imageSteps[ii].setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				imageSteps[ii].setImageResource(IMAGE_STEP_OFF);
				// The tag stores each image's index.
				imageSteps[ii].setTag(Integer.valueOf(ii));

				// Weight 1 with wrap-content width makes all steps share the row width equally.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WC, MP, 1f);
				// The margin is added to the left of every step except the first. For example, 20
				// steps get 19 gaps.
				if(ii != 0){
					lp.setMargins(marginStep, 0, 0, 0);
				}
				vg.addView(imageSteps[ii], lp);
			}
			m_imageSteps = imageSteps;
		}
	}
	
	private void removeAllImageStep(ViewGroup vg){
		if(m_imageSteps != null){
			// Removes the views from the layout first, then drops the drawables and references.
			vg.removeAllViews();
			for(int ii = 0; ii < m_imageSteps.length; ii++) {
				m_imageSteps[ii].setImageDrawable(null);
				m_imageSteps[ii] = null;
			}
			m_imageSteps = null;
		}
	}
	


	/**
	 * @return m_iMaxSteps
	 */
	public int getMaxSteps(){
		return m_iMaxSteps;
	}
	
	/**
	 * @param iMaxSteps iMaxSteps
	 */
	public void setMaxSteps(int iMaxSteps){
		// Zero or negative step counts are ignored, so the old images stay.
		if(iMaxSteps > 0){
			m_iMaxSteps = iMaxSteps;
			removeAllImageStep(m_layoutTop);
			setupImageSteps(m_context, m_layoutTop, m_iMaxSteps, m_iMarginStep);
			// 最大値が変更されたので再計算して現在のStepに設定
			setSteps(m_iCurrentSteps);
		}
	}
	
	/**
	 * @return m_iMax
	 */
	public int getMax() {
		return m_iMax;
	}

	/**
	 * @param iMax iMax
	 */
	public void setMax(int iMax) {
		if(iMax > 0){
			m_iMax = iMax;
			// 最大値が変更されたので再計算して現在の進捗状態を設定
			setProgress(m_iProgress);
		}
	}

	/**
	 * @return m_iCurrentSteps
	 */
	public int getSteps() {
		return m_iCurrentSteps;
	}
	
	/**
	 * @param iSteps iSteps
	 */
	public void setSteps(int iSteps) {
		// The zero checks guard the division below. They always pass through the public setters,
		// since those only accept values above 0.
		if(m_iMax != 0 && m_iMaxSteps != 0){
			if(iSteps > m_iMaxSteps){
				// ステップ数が超過しているので最大MaxSteps数に設定
				iSteps = m_iMaxSteps;
			}
			m_iCurrentSteps = iSteps < 0 ? 0 : iSteps;
			// Integer division maps steps to progress. For example, with max 100 and 20 steps, 7
			// steps gives 100 * 7 / 20 = 35.
			m_iProgress = m_iMax * m_iCurrentSteps / m_iMaxSteps;
			changedCurrentSteps();
		}
	}

	/**
	 * @return m_iProgress
	 */
	public int getProgress() {
		return m_iProgress;
	}
	
	/**
	 * @param iProgress iProgress
	 */
	public void setProgress(int iProgress) {
		if(m_iMax != 0 && m_iMaxSteps != 0){
			if(iProgress > m_iMax){
				// 進捗がMaxを超過しているのでMax数に設定
				iProgress = m_iMax;
			}
			m_iProgress = iProgress < 0 ? 0 : iProgress;
			// This is the reverse mapping, and it truncates. With max 100 and 20 steps, progress
			// 37 gives 20 * 37 / 100 = 7, so 37 and 35 light the same steps.
			m_iCurrentSteps = m_iMaxSteps * m_iProgress / m_iMax;
			changedCurrentSteps();
		}
	}
	
	private void changedCurrentSteps(){
		if(m_imageSteps != null){
			//ステップの表示状態を変更
			for(int ii = 0; ii < m_iMaxSteps; ii++) {
				// Step ii is lit when ii + 1 <= m_iCurrentSteps. A value of 7 lights indices 0 to
				// 6, and 0 leaves every step off.
				if(m_iCurrentSteps < (ii + 1)){
					m_imageSteps[ii].setImageResource(IMAGE_STEP_OFF);
				}else{
					m_imageSteps[ii].setImageResource(IMAGE_STEP_ON);
				}
			}
		}
	}


}
