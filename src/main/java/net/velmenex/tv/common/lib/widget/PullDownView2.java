/*
 * Wraps scrollable content in pull-to-refresh: an update bar, inflated as child 0, slides in above
 * the content children as the user drags them down from their top. dispatchTouchEvent feeds
 * touches to a GestureDetector whose onScroll passes half the finger movement to onPullMove, which
 * adds it to scrollOffset (kept at zero or below) and steps a state machine; refreshViews and
 * onLayout turn offset and state into positions, texts and icons. On release, handleRelease has
 * ScrollRunnable animate the offset to zero or to the bar height, and the first frame after a full
 * pull calls the listener's onRefresh.
 */
package net.velmenex.tv.common.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.velmenex.tv.common.lib.R;
import net.velmenex.tv.common.lib.utils.VelmenexLog;
import net.velmenex.tv.common.lib.util.TouchEvents;

public class PullDownView2 extends FrameLayout implements GestureDetector.OnGestureListener,
		Animation.AnimationListener, UpdateHandle {

	public interface PullDownUpdateHandler extends UpdateListener {
	};

	/**
	 * Animates scrollOffset after a release, posting itself each frame and passing each frame's
	 * change to onPullMove as a non-drag move.
	 */
	private class ScrollRunnable implements Runnable {
		private int lastX;
		private Scroller scroller;

		public ScrollRunnable() {
			scroller = new Scroller(getContext());
		}

		private void cancelScroll() {
			removeCallbacks(this);
		}

		/**
		 * Cancels any queued frame and sets scrolling, which makes dispatchTouchEvent swallow
		 * touches until the last frame. A zero diff becomes -1, so a release exactly at -barHeight
		 * ends at -(barHeight + 1).
		 */
		public void startScroll(int diff, int duration) {
			if (diff == 0) {
				diff--;
			}
			cancelScroll();
			lastX = 0;
			scroller.startScroll(0, 0, -diff, 0, duration);
			scrolling = true;
			post(this);
		}

		@Override
		public void run() {
			Scroller scroller = this.scroller;
			boolean more = scroller.computeScrollOffset();
			int currX = scroller.getCurrX();

			// The scroller runs from 0 to -diff: for diff 60 with frames at -20 and -60,
			// onPullMove gets 20 then 40, raising scrollOffset by 60.
			int delta = lastX - currX;
			onPullMove(delta, false);
			refreshViews();

			if (more) {
				lastX = currX;
				post(this);
			} else {
				scrolling = false;
				removeCallbacks(this);
			}
		}
	}

	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MM-dd HH:mm");

	/**
	 * Static, so each construction overwrites it for all instances; it is both the bar's resting
	 * height and the pull needed to refresh.
	 */
	public static int barHeight;
	public int initialOffset;

	private GestureDetector gestureDetector = new GestureDetector(this);
	private ScrollRunnable scrollRunnable = new ScrollRunnable();
	private boolean scrolling;
	/**
	 * IDLE means no pull. DO_DRAG_DOWN and DO_DRAG_UP mean dragging below or at least barHeight.
	 * UNDO_DRAG_DOWN and UNDO_DRAG_UP mean released and animating to zero or to the bar.
	 * DOING_UPDATE means onRefresh was called. UPDATE_FINISH means the bar is shown after a push
	 * up during an update, or after startRefreshing.
	 */
	private int state = 1;
	private final static int IDLE = 1;
	private final static int DO_DRAG_DOWN = 2;
	private final static int UNDO_DRAG_DOWN = 3;
	private final static int DO_DRAG_UP = 4;
	private final static int UNDO_DRAG_UP = 5;
	private final static int DOING_UPDATE = 6;
	private final static int UPDATE_FINISH = 7;
	private boolean enabled = true;
	private UpdateListener updateHandle;
	private long windowStart = 0;
	private long windowEnd = Long.MAX_VALUE;
	private boolean showDate = false;// 默认单行显示，不显示日期
	private boolean showStatusIcon = true; // 是否显示状态图标
	private boolean adEnabled;

	public void setDropDownString(String drown) {
		this.dropDownText = drown;
	}

	public void setReleaseUpdateString(String newText) {
		this.releaseText = newText;
	}

	public void setDoingUpdateString(String newText) {
		this.doingText = newText;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	/**
	 * 是否显示状态图标
	 * 
	 * @param isShow
	 */
	public void setShowStatusIcon(boolean isShow) {
		// Turning the icon back on does not restore the arrow here; the next applySkin,
		// finishUpdate or arrow animation end does.
		this.showStatusIcon = isShow;

		if (!this.showStatusIcon) {
			arrowView.setImageDrawable(null);
		}

	}

	public PullDownView2(Context context) {
		super(context);
		initDefaults();
		initViews();
		applySkin();
	}

	public PullDownView2(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PullDownView);
		if (typedArray != null) {
			setAdEnabled(typedArray.getBoolean(R.styleable.PullDownView_needAD, false));
			typedArray.recycle();
		}
		// Order matters: applySkin fills the views found by initViews, and onMeasure later
		// measures the strings set by initDefaults.
		initDefaults();
		initViews();
		applySkin();
	}

	private void initDefaults() {
		barHeight = getResources().getDimensionPixelSize(
				R.dimen.updatebar_height);
		initialOffset = barHeight;
		setDrawingCacheEnabled(false);
		setBackgroundDrawable(null);
		setClipChildren(false);
		gestureDetector.setIsLongpressEnabled(true);

		dropDownText = getResources().getString(R.string.drop_dowm);
		releaseText = getResources().getString(R.string.release_update);
		doingText = getResources().getString(R.string.doing_update);
	}

	private Drawable loadingDrawable;
	protected Drawable arrowUpDrawable;
	protected Drawable arrowDownDrawable;

	public void applySkin() {
		Context context = getContext();
		arrowUpDrawable = context.getResources().getDrawable(
				R.drawable.tableview_pull_refresh_arrow_up);
		arrowDownDrawable = context.getResources().getDrawable(
				R.drawable.tableview_pull_refresh_arrow_down);

		arrowView.setImageDrawable(showStatusIcon ? arrowDownDrawable : null);
		Drawable loading = context.getResources().getDrawable(
				R.drawable.tableview_loading);

		VelmenexLog.debug(
				"initSkin",
				loading.getIntrinsicHeight() + ";"
						+ loading.getIntrinsicWidth());
		loadingDrawable = loading;
		loadingView.setImageDrawable(loadingDrawable);

		titleText.setTextColor(Color.parseColor("#939393"));
		dateText.setTextColor(Color.parseColor("#939393"));

	}

	/**
	 * The bar is added in the constructor, before any children inflated from XML, so content
	 * starts at index 1.
	 */
	protected View getContentView() {
		return getChildAt(1); // index 0 is the update bar
	}

	private ImageView loadingView;
	protected ImageView arrowView;
	private View updateBar;
	private FrameLayout contentFrame;
	protected LinearLayout titleLayout;
	protected TextView titleText;
	protected TextView dateText;
	private String dropDownText;
	private String releaseText;
	private String doingText;

	/**
	 * 是否启用广告
	 * 
	 * @param value
	 */
	public void setAdEnabled(boolean value) {
		this.adEnabled = value;
	}

	public void setUpdateHandle(UpdateListener updateHandle) {
		this.updateHandle = updateHandle;
	}

	public void setUpdateHandle(PullDownUpdateHandler updateHandle) {
		this.updateHandle = updateHandle;
	}

	private View adView;

	protected void initViews() {
		rotateUpAnim = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.rotate_up);
		rotateUpAnim.setFillAfter(true);
		rotateUpAnim.setFillBefore(false);
		rotateUpAnim.setAnimationListener(this);

		rotateDownAnim = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.rotate_down);
		rotateDownAnim.setFillAfter(true);
		rotateDownAnim.setFillBefore(false);
		rotateDownAnim.setAnimationListener(this);

		updateBar = LayoutInflater.from(getContext()).inflate(
				R.layout.vw_update_bar, null);
		updateBar.setVisibility(View.GONE);
		addView(updateBar);
		contentFrame = (FrameLayout) updateBar.findViewById(R.id.iv_content);

		arrowView = (ImageView) updateBar.findViewById(R.id.iv_arrow);

		arrowView.setImageDrawable(showStatusIcon ? arrowDownDrawable : null);
		loadingView = (ImageView) updateBar.findViewById(R.id.pb_loading);

		titleLayout = (LinearLayout) findViewById(R.id.ly_title);
		titleText = (TextView) findViewById(R.id.tv_title1);

		dateText = (TextView) findViewById(R.id.tv_title2);

		adView = this.findViewById(R.id.pulldown_ad);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Centers the arrow and drop-down text by left padding: with width 1000, text 200, icon 40
		// and spacing 20, padding is (1000 - 260) >> 1 = 370. Without an arrow image the padding
		// is left as it was.
		float textWidth = this.titleText.getPaint().measureText(dropDownText);

		float iconWidth = -1;
		if (arrowView.getDrawable() != null) {
			iconWidth = arrowView.getDrawable().getIntrinsicWidth();
		}

		if (iconWidth > 0) {
			int width = getMeasuredWidth() - (((int) (textWidth + iconWidth + getResources()
					.getDimension(R.dimen.updatebar_icon_space))));
			int padding = width >> 1;
			updateBar.setPadding(padding, 0, 0, 0);
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (!enabled)
			return super.dispatchTouchEvent(ev);

		// While ScrollRunnable animates, every touch is consumed and reaches neither the detector
		// nor the children.
		if (scrolling)
			return true;

		int action = ev.getAction();
		if ((TouchEvents.Actions.TOUCH_ACTION & action) == TouchEvents.Actions.INVALIDATE_ACTION
				|| (TouchEvents.Actions.TOUCH_ACTION & action) == TouchEvents.Actions.POINTER_UP) {
			return true;
		}

		// onScroll runs inside this call and may move scrollOffset; for ACTION_UP and
		// ACTION_CANCEL the result is replaced by handleRelease's.
		boolean captured = gestureDetector.onTouchEvent(ev);

		switch (action) {
		case MotionEvent.ACTION_UP:
			captured = handleRelease();
			break;
		case MotionEvent.ACTION_CANCEL:
			captured = handleRelease();
			break;
		}

		if (state == DOING_UPDATE || state == UPDATE_FINISH) {
			refreshViews();
			return super.dispatchTouchEvent(ev);
		}

		// Children get the event unchanged when nothing was captured outside the drag and release
		// states, or when the content top is 0.
		if ((!captured && state != DO_DRAG_DOWN && DO_DRAG_UP != state
				&& UNDO_DRAG_UP != state && UNDO_DRAG_DOWN != state)
				|| getFirstVisibleChildTop() == 0) {
			refreshViews();
			super.dispatchTouchEvent(ev);
			return true;
		}

		// Otherwise the event, changed in place to ACTION_CANCEL, tells the children to drop the
		// gesture while the view is being pulled.
		ev.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(ev);
		refreshViews();
		return true;
	}

	/**
	 * Returns false only when scrollOffset is zero. A short pull animates back to zero; a full
	 * pull becomes UNDO_DRAG_UP and animates to the bar height, and its first frame makes
	 * onPullMove call onRefresh.
	 */
	private boolean handleRelease() {
		if (scrollOffset >= 0)
			return false; // already in good state
		boolean captured;
		captured = true;
		switch (state) {
		case DO_DRAG_DOWN:
		case UNDO_DRAG_DOWN:
			// A short pull is marked UNDO_DRAG_DOWN so the animation's last frame, at offset zero,
			// returns the state to IDLE.
			if (Math.abs(scrollOffset) < barHeight) {
				state = UNDO_DRAG_DOWN;
			}
			scrollToTop();
			break;
		case DO_DRAG_UP:
		case UNDO_DRAG_UP:
			state = UNDO_DRAG_UP;
			scrollToBar();
			break;
		default:
			break;
		}
		return captured;
	}

	/**
	 * Animates the offset to -barHeight: with scrollOffset -150 and barHeight 100, delta is 50 and
	 * the content rises 50 pixels to rest below the bar.
	 */
	private void scrollToBar() {
		int delta = -scrollOffset;
		delta -= barHeight;
		scrollRunnable.startScroll(delta, 300);
	}

	private void scrollToTop() {
		scrollRunnable.startScroll(-scrollOffset, 300);
	}

	public void setUpdateDate(Date date) {
		this.updateDate = date;
	}

	/**
	 * A pulled bar animates back to zero, where the last frame moves DOING_UPDATE or UPDATE_FINISH
	 * to IDLE; with no offset the state becomes IDLE at once. The arrow is reset to its down image
	 * without animation.
	 */
	public void finishUpdate(Date date) {
		this.updateDate = date;
		if (scrollOffset != 0) {
			scrollToTop();
		} else {
			state = IDLE;
		}
		arrowView.clearAnimation();
		arrowView.setImageDrawable(showStatusIcon ? arrowDownDrawable : null);
		arrowState = ARROW_DOWN;
	}

	/**
	 * Shows the bar at full height in its loading look without a drag; it sets UPDATE_FINISH
	 * rather than DOING_UPDATE, does not call onRefresh, and redraws after 10 ms.
	 */
	public void startRefreshing() {
		this.scrollOffset = -barHeight;
		state = UPDATE_FINISH;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshViews();
			}
		}, 10);
	}

	public void setEnable(boolean v) {
		enabled = v;
		invalidate();
	}

	private Date updateDate;// 数据更新时间

	/**
	 * 点击更新 广告
	 * 
	 * @param ad
	 */
	public void setAd(Drawable ad) {
		if (ad == null)
			return;
		if (!adEnabled)
			return;// 如果不启用广告，不显示广告
		adView.setBackgroundDrawable(ad);
	}

	/**
	 * 清除广告
	 */
	public void clearAd() {
		adView.setBackgroundDrawable(null);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * onLayout uses -scrollOffset as both the bar's height and the top of the first content child.
	 */
	private int scrollOffset; // pull distance, zero or negative

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float v1, float v2) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Halves the finger movement, so the content follows at half speed; distanceY is negative
		// when the finger moves down.
		distanceY *= 0.5;

		View childView = getChildAt(1);
		if (childView == null)
			return false;

		// The content counts as at its top when a plain child sits at 0, an AdapterView shows
		// position 0 with its first row at 0, or a RecyclerView cannot scroll up.
		boolean fullyVisible = childView.getTop() == 0;
		if (childView instanceof AdapterView<?>) {
			AdapterView<?> adapterView = (AdapterView<?>) childView;
			fullyVisible = adapterView.getFirstVisiblePosition() == 0;
			if (adapterView.getChildCount() > 0) {
				View firstChild = adapterView.getChildAt(0);
				fullyVisible = fullyVisible && firstChild.getTop() == 0;
			}
		} else if (childView instanceof RecyclerView) {
			fullyVisible = !childView.canScrollVertically(-1);
		}

		// A downward move starts a pull only at the content's top; once pulled, moves in either
		// direction go to onPullMove.
		return ((distanceY < 0 && fullyVisible) || scrollOffset < 0) ? onPullMove(
				distanceY, true) : false;
	}

	/**
	 * Applies one move and advances the state; dragActionFlag is true for finger moves and false
	 * for ScrollRunnable frames. Returns true on every path, so any move reaching it counts as
	 * captured.
	 */
	private boolean onPullMove(float distanceY, boolean dragActionFlag) {

		// During an update, further pulling down is ignored; a finger pushing up turns the state
		// into UPDATE_FINISH.
		if (state == DOING_UPDATE) {
			if (distanceY < 0)
				return true;
			else {
				if (dragActionFlag) {
					state = UPDATE_FINISH;
				}
			}
		}

		// In UPDATE_FINISH the pull cannot grow past barHeight: once -scrollOffset reaches it,
		// downward moves are dropped.
		if (state == UPDATE_FINISH) {
			if (distanceY < 0) {
				if (-scrollOffset >= barHeight)
					return true;
			}
		}

		// Clamped so content never rises above its resting top; for example offset -10 plus 25
		// becomes 0, not 15.
		scrollOffset += distanceY;
		if (scrollOffset > 0)
			scrollOffset = 0;

		// Animation frames only settle the state: UNDO_DRAG_UP becomes DOING_UPDATE and calls
		// onRefresh, and DOING_UPDATE, UNDO_DRAG_DOWN or UPDATE_FINISH become IDLE at zero.
		if (!dragActionFlag) {
			if (state == UNDO_DRAG_UP) {
				state = DOING_UPDATE;
				if (updateHandle != null) {
					updateHandle.onRefresh();
				}
			} else if (state == DOING_UPDATE && scrollOffset == 0) {
				state = IDLE;
			} else if (state == UNDO_DRAG_DOWN && scrollOffset == 0) {
				state = IDLE;
			} else if (state == UPDATE_FINISH && scrollOffset == 0) {
				state = IDLE;
			}

			invalidate();

			return true;
		}

		switch (state) {
		// The first downward finger move leaves IDLE, hides the loading image and shows the arrow;
		// an ad outside its time window is cleared.
		case IDLE:
			if (scrollOffset < 0) {
				// 检查广告展现时间
				long now = System.currentTimeMillis();
				if (now < this.windowStart || now > this.windowEnd) {
					// 不再展现广告
					clearAd();
				}
				state = DO_DRAG_DOWN;
				Drawable d = loadingView.getDrawable();

				if (d instanceof AnimationDrawable)
					((AnimationDrawable) d).stop();
				loadingView.setVisibility(View.GONE);

				arrowView.setVisibility(View.VISIBLE);
			}
			break;
		case DO_DRAG_DOWN:
			if (Math.abs(scrollOffset) >= barHeight) {
				state = DO_DRAG_UP;
				Drawable d = loadingView.getDrawable();
				if (d instanceof AnimationDrawable)
					((AnimationDrawable) d).stop();
				loadingView.setVisibility(View.GONE);
				arrowView.setVisibility(View.VISIBLE);

				rotateArrowUp();
			} else if (scrollOffset == 0) {
				state = IDLE;
			}
			break;
		// A finger move in a release state resumes dragging, choosing DO_DRAG_UP or DO_DRAG_DOWN
		// by distance and turning the arrow to match.
		case UNDO_DRAG_DOWN:
		case UNDO_DRAG_UP:
			if (dragActionFlag) {
				if (Math.abs(scrollOffset) >= barHeight) {
					state = DO_DRAG_UP;
					Drawable d = loadingView.getDrawable();
					if (d instanceof AnimationDrawable)
						((AnimationDrawable) d).stop();

					loadingView.setVisibility(View.GONE);
					arrowView.setVisibility(View.VISIBLE);
					rotateArrowUp();
				} else if (Math.abs(scrollOffset) < barHeight) {
					state = DO_DRAG_DOWN;
					Drawable d = loadingView.getDrawable();
					if (d instanceof AnimationDrawable)
						((AnimationDrawable) d).stop();

					loadingView.setVisibility(View.GONE);
					arrowView.setVisibility(View.VISIBLE);
					rotateArrowDown();
				} else if (scrollOffset == 0) {
					state = IDLE;
				}
			} else if (scrollOffset == 0) {
				state = IDLE;
			}
			invalidate();
			return true;
		case DO_DRAG_UP:
			if (Math.abs(scrollOffset) < barHeight) {
				state = DO_DRAG_DOWN;
				Drawable d = loadingView.getDrawable();
				if (d instanceof AnimationDrawable)
					((AnimationDrawable) d).stop();

				loadingView.setVisibility(View.GONE);
				arrowView.setVisibility(View.VISIBLE);
				rotateArrowDown();
			}
			break;
		case DOING_UPDATE:
			if (scrollOffset == 0) {
				state = IDLE;
			}
			invalidate();
			return true;
		}
		return true;
	}

	private static final int ARROW_UP = 1;
	protected static final int ARROW_DOWN = 2;
	private int arrowState = ARROW_DOWN;

	/**
	 * Applies state and scrollOffset to the views at once: content is shifted so its top equals
	 * -scrollOffset, the bar is moved and its text set; the closing requestLayout lets onLayout
	 * place everything from the same offset.
	 */
	private void refreshViews() {
		View updateBar = this.updateBar;
		if (this.updateDate == null) {
			updateDate = new Date();
		}

		Drawable loadingDrawable = loadingView.getDrawable();
		switch (state) {

		case IDLE:
			if (updateBar.getVisibility() != GONE)
				updateBar.setVisibility(View.GONE);
			offsetChildren(-getFirstVisibleChildTop());
			break;
		case DO_DRAG_DOWN:
		case UNDO_DRAG_DOWN:
			// Offsets relative to the current top: with scrollOffset -80 and the content at 50,
			// the shift is 30 and the top lands at 80.
			offsetChildren(-scrollOffset - getFirstVisibleChildTop());
			if (updateBar.getVisibility() != View.VISIBLE) {
				updateBar.setVisibility(View.VISIBLE);
			}

			if (loadingDrawable instanceof AnimationDrawable)
				((AnimationDrawable) loadingDrawable).start();
			int oldTop = updateBar.getTop();

			// Puts the bar's top at -initialOffset - scrollOffset: with barHeight 100 and offset
			// -80 it sits at -20, partly above the view.
			updateBar.offsetTopAndBottom(-initialOffset - scrollOffset - oldTop);
			titleText.setText(dropDownText);
			dateText.setVisibility(View.GONE);// 不显示最后更新时间

			break;
		case DO_DRAG_UP:
		case UNDO_DRAG_UP:
			offsetChildren(-scrollOffset - getFirstVisibleChildTop());
			if (updateBar.getVisibility() != View.VISIBLE) {
				updateBar.setVisibility(View.VISIBLE);
			}

			if (loadingDrawable instanceof AnimationDrawable)
				((AnimationDrawable) loadingDrawable).start();
			oldTop = updateBar.getTop();
			updateBar.offsetTopAndBottom(-initialOffset - scrollOffset - oldTop);
			titleText.setText(releaseText);
			if (showDate) {
				dateText.setVisibility(View.VISIBLE);
				dateText.setText(getContext().getString(R.string.update_time)
						+ ":" + dateFormat.format(updateDate));
			}

			break;
		case DOING_UPDATE:
		case UPDATE_FINISH:
			offsetChildren(-scrollOffset - getFirstVisibleChildTop());

			oldTop = updateBar.getTop();
			if (loadingView.getVisibility() != View.VISIBLE && showStatusIcon) {
				loadingView.setVisibility(View.VISIBLE);
			}
			if (arrowView.getVisibility() != View.GONE) {
				arrowView.setVisibility(View.GONE);
			}

			// 更新标题
			titleText.setText(this.doingText);

			if (showDate) {
				dateText.setVisibility(View.VISIBLE);
				dateText.setText(getContext().getString(R.string.update_time)
						+ ":" + dateFormat.format(updateDate));
			} else {
				dateText.setVisibility(View.GONE);
			}

			updateBar.offsetTopAndBottom(-initialOffset - scrollOffset - oldTop);

			if (updateBar.getVisibility() != View.VISIBLE) {
				updateBar.setVisibility(View.VISIBLE);
			}

			if (loadingDrawable instanceof AnimationDrawable)
				((AnimationDrawable) loadingDrawable).start();

			break;
		default:
			break;
		}
		titleLayout.requestLayout();
		requestLayout();
	}

	private void offsetChildren(int offset) {
		for (int i = 1; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE)
				child.offsetTopAndBottom(offset);
		}
	}

	/**
	 * Top of the first non-GONE content child, or 0 when there is none.
	 */
	private int getFirstVisibleChildTop() {
		for (int i = 1; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE)
				return child.getTop();
		}
		return 0;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// ------------------- 处理view的移动 ------------------
	@Override
	protected void onLayout(boolean change, int l, int t, int r, int b) {
		// Replaces FrameLayout stacking: the bar fills 0 to -scrollOffset and visible children are
		// stacked one under another from there at measured sizes; offset -80 with heights 300 and
		// 200 gives tops 80 and 380.
		updateBar.layout(0, 0, getMeasuredWidth(), -scrollOffset);
		int offset = -scrollOffset;
		for (int i = 1; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				child.layout(0, offset, width, offset + height);
				offset += height;
			}

		}
	}

	private Animation rotateUpAnim;
	private Animation rotateDownAnim;

	/**
	 * A rotation starts only when the arrow points the other way, so repeated moves on one side of
	 * barHeight do not restart it.
	 */
	private void rotateArrowUp() {
		if (arrowState == ARROW_UP)
			return;
		arrowView.startAnimation(rotateUpAnim);
		arrowState = ARROW_UP;
	}

	private void rotateArrowDown() {
		if (arrowState == ARROW_DOWN)
			return;
		arrowView.startAnimation(rotateDownAnim);
		arrowState = ARROW_DOWN;
	}

	/**
	 * After a rotation, clears the animation and swaps in the drawable for the new direction, or
	 * none when icons are off, through a zero-delay post on the view's handler.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (arrowState == ARROW_UP) {
			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					arrowView.clearAnimation();
					arrowView.setImageDrawable(showStatusIcon ? arrowUpDrawable
							: null);
				}
			}, 0);

		} else if (arrowState == ARROW_DOWN) {
			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					arrowView.clearAnimation();
					arrowView
							.setImageDrawable(showStatusIcon ? arrowDownDrawable
									: null);
				}
			}, 0);

		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
