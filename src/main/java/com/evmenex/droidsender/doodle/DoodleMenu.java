/*
 * Builds a draggable floating menu strip of five buttons (draw, control, menu, home, back) and a
 * popup that opens beside it. The strip is the DoodleMenu view. The nested MenuWindow popup holds
 * either a drawing toolbar (tool, color and size rows) or a control panel, never both at once. A
 * tap on a strip button goes to onClick, which swaps the popup content, changes the strip icons
 * and reports to a DoodleMenuListener. The static def_pen_* fields carry the pen defaults into
 * both the popup rows and the listener calls. A drag moves the strip by relayout and clamps it to
 * the screen, and popup side and offset follow the last tapped position.
 */
package com.evmenex.droidsender.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.evmenex.droidsender.delegate.Global;

/**
 * Acts as its own touch listener for dragging and its own click listener for the five buttons. The
 * only popup it drives is mMenuWindow.
 */
public class DoodleMenu extends RelativeLayout implements OnClickListener,
		OnTouchListener {
	/**
	 * Created once in the constructor and never replaced, so the null checks elsewhere guard only
	 * against a failed construction.
	 */
	public MenuWindow mMenuWindow;

	/**
	 * The inflated strip layout, added as this view's only child. Touches on it drive dragging.
	 */
	private View menuView;
	/**
	 * Finger position at ACTION_DOWN, in the strip's own coordinates. Every later ACTION_MOVE is
	 * measured against it.
	 */
	private float downX;
	private float downY;
	/**
	 * Cached from onMeasure and used to keep the dragged strip inside the screen bounds.
	 */
	private int menuWidth;
	private int menuHeight;

	private ImageView drawIcon;
	private ImageView controlIcon;
	private ImageView keyMenuIcon;
	private ImageView keyHomeIcon;
	private ImageView keyBackIcon;

	/**
	 * Right and bottom edges computed during a drag. They are always the left and top edges plus
	 * the cached size.
	 */
	private int menuRight;
	private int menuBottom;

	/**
	 * Set once a move passes the 10 px threshold, so ACTION_UP can tell a tap from a drag.
	 */
	private boolean moved = false;
	LayoutInflater inflater;
	/**
	 * Posted after every layout pass while the popup exists.
	 */
	private Runnable layoutRunnable;

	public DoodleButton btnDraw;
	public DoodleButton btnControl;
	public DoodleButton btnKeyMenu;
	public DoodleButton btnKeyHome;
	public DoodleButton btnKeyBack;
	/**
	 * Index into MenuWindow.drawIcons. The item at this index gets the selection frame and is sent
	 * to onDrawTypeChoice when the draw popup opens.
	 */
	public static int def_pen_mode=2;
	/**
	 * ARGB pen color. It is highlighted only if it equals one of the penColors entries exactly.
	 */
	public static int def_pen_color=0xFFFF0000;
	/**
	 * Pen width in pixels. A value of zero or less is replaced by the first penSizes entry when
	 * the size row is built.
	 */
	public static int def_pen_width=0;
	/**
	 * True when the host package name starts with either of two prefixes. It shrinks the strip to
	 * one button.
	 */
	private boolean compactScreen=false;

	/**
	 * Builds the popup first because the later steps use its screen-size setter. It then inflates
	 * and sizes the strip in dp-converted pixels, wires the listeners and reads the display size.
	 */
	public DoodleMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.layoutRunnable = new MenuPositionUpdater(this);
		this.inflater = LayoutInflater.from(context);
		// Depends only on the package name, so all instances in one app agree.
		compactScreen=context.getPackageName().startsWith("com.evmenex.airplay")||
				      context.getPackageName().startsWith("com.evmenex.usbcastd");
		this.mMenuWindow = new MenuWindow(this, context);
		// Inflated with a null parent, so the layout params set next decide the size rather than
		// the XML root params.
		this.menuView = this.inflater.inflate(Global.RES_drawmain_menu, null);
		LinearLayout menuLayout=(LinearLayout) this.menuView.findViewById(Global.RES_drawmenu_layout);
		// 179 dp fits five 34 dp buttons with four 2 dp gaps, plus 1 dp. At density 2.0 that is 68
		// x 358 px.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				convertDpToPixel(34),convertDpToPixel(179));
		if(compactScreen){
			// Integer division leaves room for a single button. For example, 358 / 5 = 71 px,
			// which is enough for one 68 px button.
			layoutParams.height/=5;
		}
		menuLayout.setLayoutParams(layoutParams);
		this.btnDraw = (DoodleButton) this.menuView.findViewById(Global.RES_drawbtn_draw_menu);
		this.btnControl = (DoodleButton) this.menuView.findViewById(Global.RES_drawbtn_control_menu);
		this.btnKeyMenu=(DoodleButton) this.menuView.findViewById(Global.RES_drawbtn_keyMenu_menu);
		this.btnKeyHome=(DoodleButton) this.menuView.findViewById(Global.RES_drawbtn_keyHome_menu);
		this.btnKeyBack=(DoodleButton) this.menuView.findViewById(Global.RES_drawbtn_keyBack_menu);
		// The draw button gets its own params with no top margin because it sits first.
		LinearLayout.LayoutParams widgetParams = new LinearLayout.LayoutParams(convertDpToPixel(34),
				convertDpToPixel(34));
		this.btnDraw.setLayoutParams(widgetParams);
		// One params object is shared by the other four buttons, so any later change to it moves
		// all four.
		widgetParams = new LinearLayout.LayoutParams(convertDpToPixel(34),
				convertDpToPixel(34));
		widgetParams.topMargin=convertDpToPixel(2);
		this.btnControl.setLayoutParams(widgetParams);
		this.btnKeyMenu.setLayoutParams(widgetParams);
		this.btnKeyHome.setLayoutParams(widgetParams);
		this.btnKeyBack.setLayoutParams(widgetParams);
		this.drawIcon = (ImageView) this.menuView.findViewById(Global.RES_drawimg_draw_menu);
		this.controlIcon = (ImageView) this.menuView.findViewById(Global.RES_drawimg_control_menu);
		this.keyMenuIcon=(ImageView) this.menuView.findViewById(Global.RES_drawimg_keyMenu_menu);
		this.keyHomeIcon=(ImageView) this.menuView.findViewById(Global.RES_drawimg_keyHome_menu);
		this.keyBackIcon=(ImageView) this.menuView.findViewById(Global.RES_drawimg_keyBack_menu);
		// Also shared, by all five icons, which are centred in their 34 dp buttons with a 30 dp
		// size.
		LayoutParams imgParams = new RelativeLayout.LayoutParams(
				convertDpToPixel(30), convertDpToPixel(30));
		imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.drawIcon.setLayoutParams(imgParams);
		this.controlIcon.setLayoutParams(imgParams);
		this.keyMenuIcon.setLayoutParams(imgParams);
		this.keyHomeIcon.setLayoutParams(imgParams);
		this.keyBackIcon.setLayoutParams(imgParams);
		// The strip view receives the raw touches. The buttons report through
		// DoodleButton.setListener to this object's onClick.
		this.menuView.setOnTouchListener(this);
		this.btnDraw.setListener(this);
		this.btnControl.setListener(this);
		this.btnKeyMenu.setListener(this);
		this.btnKeyHome.setListener(this);
		this.btnKeyBack.setListener(this);
		// In compact mode only the draw button stays. GONE also drops the hidden buttons from the
		// LinearLayout measurement.
		if(compactScreen){
			btnControl.setVisibility(GONE);
			btnKeyMenu.setVisibility(GONE);
			btnKeyHome.setVisibility(GONE);
			btnKeyBack.setVisibility(GONE);
		}
		addView(this.menuView);
		// If there is no window service, the screen size stays 0 and the popup is never told the
		// size.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm==null){
			return;
		}
		// Uses the default display in pixels. The popup uses the width to choose which side of the
		// strip to open on.
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		if (this.mMenuWindow != null) 
		this.mMenuWindow.setScreenSize(this.screenWidth, this.screenHeight);
		
	}
	/**
	 * Forwards to the popup, which owns the listener. Until this is called, every listener call in
	 * the shown code is skipped.
	 */
	public void setDoodleMenuListener(DoodleMenuListener mDoodleMenuListener)
	{
		this.mMenuWindow.setDoodleMenuListener(mDoodleMenuListener);
	}
	/**
	 * Returns early when the popup is not showing, so no close callback fires. Otherwise it
	 * dismisses both popup kinds, and hideDoodleMenu reports onDrawMenuClick(0) only if the draw
	 * menu was shown.
	 */
	public void clearMenu()
	{
		if (this.mMenuWindow==null||!this.mMenuWindow.isShowing())return;
		this.mMenuWindow.hideDoodleMenu();
		this.mMenuWindow.hideControlMenu();		
	}
	
	/**
	 * Hides by zero alpha instead of visibility, so the popup stays open and isShown-based state
	 * checks keep their results.
	 */
	public void HideAllMenus()
	{
		if (this.menuView!=null)Global.mySetAlpha(this.menuView,0f);
		if (this.mMenuWindow==null||this.mMenuWindow.rootView==null)return;
		if (this.mMenuWindow.isDoodleMenuShown()||this.mMenuWindow.isControlMenuShown())
			Global.mySetAlpha(this.mMenuWindow.rootView,0f);
	}
	/**
	 * Restores the same 0.8 alpha the popup root gets in its constructor. The popup is only
	 * touched when one of its menus is shown.
	 */
	public void RestoreAllMenus()
	{
		if (this.menuView!=null)Global.mySetAlpha(this.menuView,0.8f);
		if (this.mMenuWindow==null||this.mMenuWindow.rootView==null)return;
		if (this.mMenuWindow.isDoodleMenuShown()||this.mMenuWindow.isControlMenuShown())
			Global.mySetAlpha(this.mMenuWindow.rootView,0.8f);		
	}	
	/**
	 * False before the popup exists. Otherwise it is true only while the doodle layout is attached
	 * and visible in the popup.
	 */
	public boolean isDoodleMenuShown()
	{
		if (this.mMenuWindow==null) return false;
		else return this.mMenuWindow.isDoodleMenuShown();
	}

	/**
	 * Caches this view's measured size for the clamping math in onTouch.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.menuWidth = this.getMeasuredWidth();
		this.menuHeight = this.getMeasuredHeight();
	}

	/**
	 * Posting defers the runnable until after the current layout pass finishes, and it repeats on
	 * every pass.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (this.mMenuWindow != null) {
			this.post(this.layoutRunnable);
		}
	}

	private void initMenuView() {
		this.menuView = this.inflater.inflate(Global.RES_drawmain_menu, null);
		LinearLayout menuLayout=(LinearLayout) this.menuView.findViewById(Global.RES_drawmenu_layout);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				convertDpToPixel(34),convertDpToPixel(179));
		if(compactScreen){
			layoutParams.height/=5;
		}
		menuLayout.setLayoutParams(layoutParams);
		this.btnDraw = (DoodleButton) this.menuView.findViewById(Global.RES_drawbtn_draw_menu);
		this.btnControl = (DoodleButton) this.menuView.findViewById(Global.RES_drawbtn_control_menu);
		this.btnKeyMenu=(DoodleButton) this.menuView.findViewById(Global.RES_drawbtn_keyMenu_menu);
		this.btnKeyHome=(DoodleButton) this.menuView.findViewById(Global.RES_drawbtn_keyHome_menu);
		this.btnKeyBack=(DoodleButton) this.menuView.findViewById(Global.RES_drawbtn_keyBack_menu);
		LinearLayout.LayoutParams widgetParams = new LinearLayout.LayoutParams(convertDpToPixel(34),
				convertDpToPixel(34));
		this.btnDraw.setLayoutParams(widgetParams);
		widgetParams = new LinearLayout.LayoutParams(convertDpToPixel(34),
				convertDpToPixel(34));
		widgetParams.topMargin=convertDpToPixel(2);
		this.btnControl.setLayoutParams(widgetParams);
		this.btnKeyMenu.setLayoutParams(widgetParams);
		this.btnKeyHome.setLayoutParams(widgetParams);
		this.btnKeyBack.setLayoutParams(widgetParams);
		this.drawIcon = (ImageView) this.menuView.findViewById(Global.RES_drawimg_draw_menu);
		this.controlIcon = (ImageView) this.menuView.findViewById(Global.RES_drawimg_control_menu);
		this.keyMenuIcon=(ImageView) this.menuView.findViewById(Global.RES_drawimg_keyMenu_menu);
		this.keyHomeIcon=(ImageView) this.menuView.findViewById(Global.RES_drawimg_keyHome_menu);
		this.keyBackIcon=(ImageView) this.menuView.findViewById(Global.RES_drawimg_keyBack_menu);
		LayoutParams imgParams = new RelativeLayout.LayoutParams(convertDpToPixel(30),
				convertDpToPixel(30));
		imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.drawIcon.setLayoutParams(imgParams);
		this.controlIcon.setLayoutParams(imgParams);
		this.keyMenuIcon.setLayoutParams(imgParams);
		this.keyHomeIcon.setLayoutParams(imgParams);
		this.keyBackIcon.setLayoutParams(imgParams);
		this.menuView.setOnTouchListener(this);
		this.btnDraw.setListener(this);
		this.btnControl.setListener(this);
		this.btnKeyMenu.setListener(this);
		this.btnKeyHome.setListener(this);
		this.btnKeyBack.setListener(this);
		if(compactScreen){
			btnControl.setVisibility(GONE);
			btnKeyMenu.setVisibility(GONE);
			btnKeyHome.setVisibility(GONE);
			btnKeyBack.setVisibility(GONE);
		}
		addView(this.menuView);
	}

	/**
	 * Display size in pixels from the constructor. It is the clamping bound for dragging.
	 */
	private int screenWidth;
	private int screenHeight;

	private void updateScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm==null){
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		if (this.mMenuWindow != null) {
			this.mMenuWindow.setScreenSize(this.screenWidth, this.screenHeight);
		}
	}

	/**
	 * Handles touches on the strip. It returns false only when disabled, and otherwise consumes
	 * every event so the later MOVE and UP events of the same gesture arrive here.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("ConstantConditions")
	public boolean onTouch(View v, MotionEvent event) {
		super.onTouchEvent(event);

		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture starts as a tap until it moves past the threshold.
			this.moved = false;
			this.downX = event.getX();
			this.downY = event.getY();

			break;
		case MotionEvent.ACTION_MOVE:
			// The coordinates are relative to the strip, which is relaid out under the finger
			// after each move. So dx and dy give the step since the strip was last placed, not the
			// total offset from where the gesture began.
			float dx = event.getX() - this.downX;
			float dy = event.getY() - this.downY;

			// Moves of 10 px or less on both axes are ignored, both before and after the drag has
			// started.
			if ((Math.abs(dx) > 10.0F) || (Math.abs(dy) > 10.0F)) {
				this.moved = true;
				// Example: screenWidth 1080, menuWidth 68, getLeft 1000, dx 30 gives left 1030 and
				// right 1098. The right edge is then clamped to 1080 and left becomes 1012.
				this.lastLeft = ((int) (getLeft() + dx));
				this.menuRight = (this.lastLeft + this.menuWidth);
				this.lastTop = ((int) (getTop() + dy));
				this.menuBottom = (this.lastTop + this.menuHeight);

				// Horizontal and vertical clamping are done separately, so a drag can slide along
				// an edge.
				if (this.lastLeft < 0) {
					this.lastLeft = 0;
					this.menuRight = (this.lastLeft + this.menuWidth);
				} else if (this.menuRight > this.screenWidth) {
					this.menuRight = this.screenWidth;
					this.lastLeft = (this.menuRight - this.menuWidth);
				}

				if (this.lastTop < 0) {
					this.lastTop = 0;
					this.menuBottom = (this.lastTop + this.menuHeight);
				} else if (this.menuBottom > this.screenHeight) {
					this.menuBottom = this.screenHeight;
					this.lastTop = (this.menuBottom - this.menuHeight);
				}

				// Calling layout() moves the view straight away. A later layout pass from the
				// parent would undo this, which is why ACTION_UP also writes margins.
				layout(this.lastLeft, this.lastTop, this.menuRight,
						this.menuBottom);
			}
			break;
		// ACTION_UP either treats the gesture as a tap or makes the dragged position permanent.
		case MotionEvent.ACTION_UP:
			setPressed(false);
			if (!this.moved) {
				if (this.mMenuWindow != null) {
					// The tap position is stored so the popup opens on the side away from the
					// nearer screen edge.
					this.mMenuWindow.setLocation(getLeft(), getTop());
				}
				this.lastLeft = getLeft();
				this.lastTop = getTop();

				// Passes the touched view, so onClick acts only when that view's id matches one of
				// the button ids.
				onClick(v);
			} else {
				// The params type must match the parent's layout class. The margins keep the
				// dragged position through later layout passes.
				if (getParent() instanceof LinearLayout) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							-2, -2);
					layoutParams.leftMargin = getLeft();
					layoutParams.topMargin = getTop();

					setLayoutParams(layoutParams);
				} else {
					android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
							-2, -2);
					layoutParams.leftMargin = getLeft();
					layoutParams.topMargin = getTop();

					setLayoutParams(layoutParams);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
		default: break;
		}
		// The missing break after ACTION_CANCEL only reaches the default break, so it has no
		// further effect.
		return true;
	}

	/**
	 * Last known strip position. Dragging writes it, and so does MenuWindow.setLocation. It starts
	 * at -1.
	 */
	int lastLeft = -1;
	int lastTop = -1;

	/**
	 * Toggles one popup per button. Opening one popup first closes the other and swaps both icons,
	 * so at most one popup and one close icon show at a time. The three key buttons only forward
	 * key codes.
	 */
	@SuppressWarnings("ConstantConditions")
	public void onClick(View v) {
		if (v.getId() == Global.RES_drawbtn_control_menu) {
			if (this.mMenuWindow.isControlMenuShown()) {
				this.mMenuWindow.hideControlMenu();
				this.controlIcon.setImageResource(Global.RES_drawable_drawremotemenu);
				return;
			}

			// The draw menu is closed before the control menu opens because both share the same
			// popup and rootView.
			this.mMenuWindow.hideDoodleMenu();
			this.drawIcon.setImageResource(Global.RES_drawable_drawdrawmenu);
			this.controlIcon.setImageResource(Global.RES_drawable_drawclose);
			this.mMenuWindow.showControlMenu(this.menuView.findViewById(Global.RES_drawbtn_control_menu));
		} else if (v.getId() == Global.RES_drawbtn_draw_menu) {
			if (this.mMenuWindow.isDoodleMenuShown()) {
				this.mMenuWindow.hideDoodleMenu();
				this.drawIcon.setImageResource(Global.RES_drawable_drawdrawmenu);
				return;
			}

			this.mMenuWindow.hideControlMenu();
			this.controlIcon.setImageResource(Global.RES_drawable_drawremotemenu);
			this.drawIcon.setImageResource(Global.RES_drawable_drawclose);
			this.mMenuWindow.showDoodleMenu(this.menuView.findViewById(Global.RES_drawbtn_draw_menu));
			// Called after the popup opens, so the listener gets state 1 and then the current
			// defaults. def_pen_width is already non-zero here because the size row replaced it
			// during construction.
			if (this.mMenuWindow.mDoodleMenuListener!=null){
				this.mMenuWindow.mDoodleMenuListener.onDrawMenuClick(1);
				this.mMenuWindow.mDoodleMenuListener.onDrawTypeChoice(DoodleMenu.def_pen_mode);
				this.mMenuWindow.mDoodleMenuListener.onDrawColorChoice(DoodleMenu.def_pen_color);	
				this.mMenuWindow.mDoodleMenuListener.onDrawSizeChoice(DoodleMenu.def_pen_width);	
			}
		}
		else if (v.getId() == Global.RES_drawbtn_keyMenu_menu) {
			// Sends the platform key code. Without a listener the press is dropped.
			if (this.mMenuWindow.mDoodleMenuListener!=null){
				this.mMenuWindow.mDoodleMenuListener.onDrawKeyPress(KeyEvent.KEYCODE_MENU);
			}
		}
		else if (v.getId() == Global.RES_drawbtn_keyHome_menu) {
			if (this.mMenuWindow.mDoodleMenuListener!=null){
				this.mMenuWindow.mDoodleMenuListener.onDrawKeyPress(KeyEvent.KEYCODE_HOME);
			}
		}
		else if (v.getId() == Global.RES_drawbtn_keyBack_menu) {
			if (this.mMenuWindow.mDoodleMenuListener!=null){
				this.mMenuWindow.mDoodleMenuListener.onDrawKeyPress(KeyEvent.KEYCODE_BACK);
			}
		}		
	}

	/**
	 * Rounds half up for positive input. Example: density 1.5 and 5 dp gives 7.5 + 0.5 = 8.0, so 8
	 * px. A 2.0 density and 1 dp gives 2 px.
	 */
	public int convertDpToPixel(float dp) {
		Resources resources = getContext().getResources();
		return (int) (resources.getDisplayMetrics().density * dp + 0.5F);
	}	

	/**
	 * Receives menu events. In this class, onDrawMenuClick gets 1 when the draw menu opens and 0
	 * when it closes, and onDrawKeyPress gets KeyEvent key codes.
	 */
	public interface DoodleMenuListener
	{
	  public abstract void onDrawMenuClick(int state);
	  public abstract void onDrawTypeChoice(int type);
	  public abstract void onDrawColorChoice(int color);
	  public abstract void onDrawSizeChoice(int size);
	  public abstract void onDrawScreenShot();
	  public abstract void onDrawRevertPath();
	  public abstract void onDrawClearPath();
	  public abstract void onDrawKeyPress(int keyCode);
	  
	}

	/**
	 * One popup whose rootView holds either doodleMenuLayout or controlMenuLayout. Both layouts
	 * are built once in the constructor and reused on every show.
	 */
	public static class MenuWindow extends PopupWindow implements OnDismissListener {
		LinearLayout colorItemsLayout;
		LinearLayout sizeItemsLayout;
		private LinearLayout drawItemsLayout;
		private LinearLayout doodleMenuLayout;
		private LinearLayout controlMenuLayout;
		/**
		 * Heights used to centre the popup vertically on its anchor button. They only ever grow.
		 */
		private int doodleMenuHeight;
		private int controlMenuHeight;
		/**
		 * Set by setLocation and changed by move. It starts at 0, so the popup opens to the right
		 * until a position is stored.
		 */
		private int locationX;
		private int locationY;
		private int screenWidth;
		private int screenHeight;
		private View anchorView;
		/**
		 * Six tool icons. An index into this array is what def_pen_mode and the toolbar listeners
		 * use.
		 */
		int[] drawIcons = {
				Global.RES_drawable_drawpen,
				Global.RES_drawable_drawrect,
				Global.RES_drawable_drawline,
				Global.RES_drawable_drawback,
				Global.RES_drawable_drawclear,
				Global.RES_drawable_drawshot
				};
		/**
		 * Opaque ARGB colors. def_pen_color is compared against these for the initial highlight.
		 */
		private int penColors[] = {0xFFFF0000,0xFFFFFF00,0xFF0000FF, 0xFF00FF00, 0xFF000000,0xFF00FFFF};
		/**
		 * Pen sizes in pixels, converted from dp in the constructor because conversion needs the
		 * owner's resources.
		 */
		private int penSizes[];
		/**
		 * The rows' currently framed backgrounds, recorded when the rows are built.
		 */
		RelativeLayout selectedColorBg;
		RelativeLayout selectedSizeBg;
		RelativeLayout selectedDrawBg;
		public DoodleMenuListener mDoodleMenuListener;
		/**
		 * Popup content container. Alpha changes and content swaps go through it.
		 */
		public RelativeLayout rootView;
		/**
		 * Reached for dp conversion, the inflater and the lastLeft and lastTop fields.
		 */
		final DoodleMenu owner;
		/**
		 * Sets the sizes before initDoodleLayout because createSizeItems reads penSizes. The
		 * owner's inflater must already exist, as the DoodleMenu constructor makes sure.
		 */
		public MenuWindow(DoodleMenu owner, Context context) {
			super(context);
			this.owner=owner;
			// Example at density 2.0: 6, 12, 20, 24, 32 and 40 px.
			this.penSizes=new int[] {
				 this.owner.convertDpToPixel(3),
				 this.owner.convertDpToPixel(6),
				 this.owner.convertDpToPixel(10),
				 this.owner.convertDpToPixel(12),
				 this.owner.convertDpToPixel(16),
				 this.owner.convertDpToPixel(20)};
			setOnDismissListener(this);

			setWidth(-2);
			setHeight(-2);

			// The 2 px padding leaves a border of the root background color around whichever menu
			// is shown.
			this.rootView = new RelativeLayout(context);
			RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
					-2, -2);
			this.rootView.setLayoutParams(rootParams);
			this.rootView.setPadding(2, 2, 2, 2);

			this.rootView.setBackgroundColor(-8947849);
			setContentView(this.rootView);

			setBackgroundDrawable(new BitmapDrawable());

			// Builds both menu layouts up front, so show and hide only attach and detach them.
			initDoodleLayout(context);
			Global.mySetAlpha(this.rootView, 0.8f);
		}

		/**
		 * On every dismiss, resets the first tool item's icon to drawIcons[0]. The code walks
		 * doodleMenuLayout, then its first row, then that row's first item, returning early if any
		 * of them is empty.
		 */
		public void onDismiss() {
			if ((this.doodleMenuLayout == null)
					|| (this.doodleMenuLayout.getChildCount() == 0))
				return;

			// Child 0 is drawItemsLayout because initDoodleLayout adds it first.
			LinearLayout container = (LinearLayout) this.doodleMenuLayout
					.getChildAt(0);
			if ((container == null) || (container.getChildCount() == 0)) {
				return;
			}
			View content = container.getChildAt(0);
			ImageView img = (ImageView) content.findViewById(Global.RES_drawimg_draw_menu_item);
			img.setImageResource(drawIcons[0]);
		}

		public void setDoodleMenuListener(DoodleMenuListener listener) {
			this.mDoodleMenuListener = listener;
		}

		/**
		 * Stacks the tool, color and size rows vertically, and builds the control panel from its
		 * inflated layout with a pad view and three key listeners.
		 */
		private void initDoodleLayout(Context context) {
			this.doodleMenuLayout = new LinearLayout(context);
			this.doodleMenuLayout.setGravity(Gravity.CENTER);
			this.doodleMenuLayout.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
					-2, -2);
			this.doodleMenuLayout.setLayoutParams(rootParams);

			this.drawItemsLayout = createDrawItems(context);
			this.doodleMenuLayout.addView(this.drawItemsLayout);
			// A raw 100 used as a MeasureSpec has the UNSPECIFIED mode, so the row measures at its
			// natural size. Only the tool row is counted because the color and size rows start
			// GONE.
			this.drawItemsLayout.measure(100, 100);
			this.doodleMenuHeight = this.drawItemsLayout.getMeasuredHeight();

			this.colorItemsLayout = createColorItems(context);
			this.doodleMenuLayout.addView(this.colorItemsLayout);

			this.sizeItemsLayout = createSizeItems(context);
			this.doodleMenuLayout.addView(this.sizeItemsLayout);
			Global.mySetAlpha(this.doodleMenuLayout, 0.8f);
			// Inflated with the owner's inflater and no parent. The layout is reused on every
			// showControlMenu.
			this.controlMenuLayout = (LinearLayout) this.owner.inflater.inflate(Global.RES_drawremote_layout, null);
			DoodleOwner doodleOwner=new DoodleOwner();
			DirectionPadView myView = new DirectionPadView(doodleOwner,
					context,context.getResources().getDimensionPixelSize(Global.RES_dimen_remotecontrol_stoke_width), 
					context.getResources().getDimensionPixelSize(Global.RES_dimen_remotecontrol_touch_indicator_radius2)/2,
					context.getResources().getDimensionPixelSize(Global.RES_dimen_remotecontrol_key_pannel_font2));
			myView.setKeyListener(new KeyDispatchListener(this));
			LinearLayout clkPadLayout = (LinearLayout) this.controlMenuLayout.findViewById(Global.RES_remotecontrol_click_container2);
	        clkPadLayout.addView(myView);
			// Measured here so the first show can centre the panel before any layout pass.
			this.controlMenuLayout.measure(100, 100);
			this.controlMenuHeight = this.controlMenuLayout.getMeasuredHeight();
			Global.mySetAlpha(this.controlMenuLayout, 0.8f);
			RelativeLayout keyMenuLayout = (RelativeLayout) this.controlMenuLayout.findViewById(Global.RES_drawremote_keyMenu);
			keyMenuLayout.setClickable(true);
			keyMenuLayout.setOnClickListener(new MenuKeyClickListener(this));		
			RelativeLayout keyHomeLayout = (RelativeLayout) this.controlMenuLayout.findViewById(Global.RES_drawremote_keyHome);
			keyHomeLayout.setClickable(true);
			keyHomeLayout.setOnClickListener(new HomeKeyClickListener(this));
			RelativeLayout keyBackLayout = (RelativeLayout) this.controlMenuLayout.findViewById(Global.RES_drawremote_keyBack);
			keyBackLayout.setClickable(true);
			keyBackLayout.setOnClickListener(new BackKeyClickListener(this));		
		}

		/**
		 * Creates one item per drawIcons entry. Each item is a 32 dp button holding a 29 dp frame
		 * background around a 26 dp icon.
		 */
		private LinearLayout createDrawItems(Context context) {
			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(17);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2,
					-2);
			layout.setLayoutParams(layoutParams);
			for (int i = 0; i < drawIcons.length; i++) {
				 View view = this.owner.inflater.inflate(
						Global.RES_drawitem_draw_menu, null);
				 ImageView drawItemIcon = (ImageView) view
						.findViewById(Global.RES_drawimg_draw_menu_item);
				 DoodleButton drawItemButton = (DoodleButton) view
						.findViewById(Global.RES_drawbtn_draw_menu_item);

				 RelativeLayout drawItemBg = (RelativeLayout) view
						.findViewById(Global.RES_drawitem_draw_bg);
				// Every item gets its own params objects, unlike the strip buttons.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.owner.convertDpToPixel(32),
						this.owner.convertDpToPixel(32));
				drawItemButton.setLayoutParams(params);

				RelativeLayout.LayoutParams widgetParams = new RelativeLayout.LayoutParams(
						this.owner.convertDpToPixel(26),this.owner.convertDpToPixel(26));
				widgetParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				drawItemIcon.setLayoutParams(widgetParams);
				drawItemIcon.setImageResource(drawIcons[i]);

				widgetParams = new RelativeLayout.LayoutParams(this.owner.convertDpToPixel(29),
						this.owner.convertDpToPixel(29));
				widgetParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				drawItemBg.setLayoutParams(widgetParams);
				drawItemBg.setBackgroundColor(0);
				// Only the item whose index equals def_pen_mode is framed. If def_pen_mode is out
				// of range, nothing is framed and selectedDrawBg stays null.
				if(DoodleMenu.def_pen_mode==i){
					drawItemBg.setBackgroundResource(Global.RES_drawable_drawframe_bg);
					this.selectedDrawBg=drawItemBg;
				}
				// The listener gets the item's index, frame, icon and row.
				drawItemButton.setOnClickListener(new ToolbarTabClickListener(this, drawItemBg,
						i, drawItemIcon, layout));
				layout.addView(view);
			}

			return layout;
		}

		/**
		 * One item per penColors entry. The 26 dp inner view is filled with the color and the 29
		 * dp frame marks the selection.
		 */
		private LinearLayout createColorItems(Context context) {
			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.CENTER);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2,
					-2);
			layoutParams.topMargin = this.owner.convertDpToPixel(1);
			layout.setLayoutParams(layoutParams);
			// Colors are matched by exact value, so two equal entries would both be framed and the
			// last one recorded.
			for (int item : this.penColors) {
				View view = this.owner.inflater.inflate(
						Global.RES_drawitem_choice_color, null);

				ImageView colorInItem = (ImageView) view
						.findViewById(Global.RES_drawitem_color);
				RelativeLayout colorBgItem = (RelativeLayout) view
						.findViewById(Global.RES_drawitem_color_bg);
				RelativeLayout colorLayoutItem = (RelativeLayout) view
						.findViewById(Global.RES_drawitem_color_layout);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						this.owner.convertDpToPixel(32), this.owner.convertDpToPixel(32));

				colorLayoutItem.setLayoutParams(params);

				RelativeLayout.LayoutParams widgetParams = new RelativeLayout.LayoutParams(
						this.owner.convertDpToPixel(26), this.owner.convertDpToPixel(26));
				widgetParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				colorInItem.setLayoutParams(widgetParams);
				colorInItem.setBackgroundColor(item);

				widgetParams = new RelativeLayout.LayoutParams(
						this.owner.convertDpToPixel(29), this.owner.convertDpToPixel(29));
				widgetParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				colorBgItem.setLayoutParams(widgetParams);
				colorBgItem.setBackgroundColor(0);
				// If no entry matches def_pen_color, the row starts with no frame.
				if(DoodleMenu.def_pen_color==item){
					colorBgItem.setBackgroundResource(Global.RES_drawable_drawframe_bg);
					this.selectedColorBg=colorBgItem;
				}			
				colorBgItem.setOnClickListener(new PenColorClickListener(this,
						colorBgItem, item));

				layout.addView(view);
			}

			// Starts hidden. hideDoodleMenu hides it again on every close.
			layout.setVisibility(View.GONE);
			return layout;
		}

		/**
		 * One item per penSizes entry. Each dot is sized to the pen width itself, so the preview
		 * matches the stroke.
		 */
		private LinearLayout createSizeItems(Context context) {
			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.CENTER);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2,
					-2);
			layoutParams.topMargin = this.owner.convertDpToPixel(1);
			layout.setLayoutParams(layoutParams);
			for (int item : this.penSizes) {
				View view = this.owner.inflater.inflate(Global.RES_drawitem_choice_size, null);

				ImageView sizeInItem = (ImageView) view
						.findViewById(Global.RES_drawitem_size);
				RelativeLayout sizeLayoutBgItem = (RelativeLayout) view
						.findViewById(Global.RES_drawitem_size_bg);
				RelativeLayout sizeLayoutItem = (RelativeLayout) view
						.findViewById(Global.RES_drawitem_size_layout);
				// The dot's width and height both equal the pixel size, for example 40 x 40 px for
				// 20 dp at density 2.0.
				sizeInItem.setImageResource(Global.RES_drawable_drawsize_btn_bg);
				RelativeLayout.LayoutParams widgetParams = new RelativeLayout.LayoutParams(
						item, item);
				widgetParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				sizeInItem.setLayoutParams(widgetParams);

				sizeLayoutItem.setLayoutParams(new LinearLayout.LayoutParams(
						this.owner.convertDpToPixel(32), this.owner.convertDpToPixel(32)));

				widgetParams = new RelativeLayout.LayoutParams(
						this.owner.convertDpToPixel(29),this.owner.convertDpToPixel(29));
				widgetParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				sizeLayoutBgItem.setLayoutParams(widgetParams);
				sizeLayoutBgItem.setBackgroundColor(0);
				// Runs on the first iteration, before any comparison, so a zero default becomes
				// penSizes[0] and gets framed.
				if(DoodleMenu.def_pen_width<=0)DoodleMenu.def_pen_width=penSizes[0];
				if(DoodleMenu.def_pen_width==item){
					sizeLayoutBgItem.setBackgroundResource(Global.RES_drawable_drawframe_bg);
					this.selectedSizeBg=sizeLayoutBgItem;
				}				
				sizeLayoutBgItem.setOnClickListener(new PenSizeClickListener(this,
						sizeLayoutBgItem, item));

				layout.addView(view);
			}

			layout.setVisibility(View.GONE);
			return layout;
		}

		/**
		 * Also writes the owner's last position, so the strip and the popup agree on where the
		 * strip was tapped.
		 */
		public void setLocation(int x, int y) {
			this.locationX = x;
			this.locationY = y;
			this.owner.lastLeft=this.locationX;
			this.owner.lastTop=this.locationY;
		}

		public void setScreenSize(int width, int height) {
			this.screenWidth = width;
			this.screenHeight = height;
		}

		/**
		 * Repositions an open popup next to its anchor. It does nothing until a show call has set
		 * anchorView.
		 */
		public void move(int x, int y) {
			if (this.anchorView == null)
				return;
			View layout = null;
			int menuHeight=0;
			if (isDoodleMenuShown()) {
				layout = this.drawItemsLayout;
				menuHeight = this.doodleMenuHeight;
			} else {
				layout = this.controlMenuLayout;
				menuHeight = this.controlMenuHeight;
			}
			// Uses the larger of the stored height and the current measured height.
			if (menuHeight < layout.getMeasuredHeight()) {
				menuHeight = layout.getMeasuredHeight();
			}
			// Past mid-screen the popup goes to the left of the strip with a 5 dp gap. Otherwise
			// it starts at the right edge of the anchor's parent.
			if (this.locationX > this.screenWidth / 2){
				this.locationX = (this.locationX - layout.getMeasuredWidth() - this.owner.convertDpToPixel(5.0F));
			}
			else{
				this.locationX = (this.locationX + ((View) this.anchorView.getParent()).getMeasuredWidth() + this.owner.convertDpToPixel(0));
			}
			// Centres the popup on the anchor. Example: locationY 200, anchor top 0, anchor 68 px,
			// menu 100 px, density 2.0 gives 200 + 0 - 16 - 2 = 182.
			this.locationY=this.locationY + anchorView.getTop()+ (anchorView.getHeight() - menuHeight) / 2- this.owner.convertDpToPixel(1f);
			// Passing -1 for width and height keeps the popup's current size.
			update(this.locationX, this.locationY, -1, -1);
		}

		/**
		 * Relies on View.isShown, which is false once the layout is removed from rootView or the
		 * popup is dismissed.
		 */
		public boolean isDoodleMenuShown() {
			return this.doodleMenuLayout.isShown();
		}
		public boolean isControlMenuShown() {
			return this.controlMenuLayout.isShown();
		}

		/**
		 * Replaces the popup content with the control panel and opens it beside the anchor.
		 */
		public void showControlMenu(View anchor) {
			this.rootView.removeAllViews();
			this.rootView.addView(this.controlMenuLayout);
			this.anchorView = anchor;
			this.controlMenuLayout.measure(100, 100);
			if (this.controlMenuHeight < this.controlMenuLayout.getMeasuredHeight()) {
				this.controlMenuHeight = this.controlMenuLayout.getMeasuredHeight();
			}
			if (this.locationX > this.screenWidth / 2){
				// A drop-down normally sits below the anchor. The -anchor.getHeight() term moves
				// it up to the anchor's top, then the half-difference centres it. Example: anchor
				// 68 px, panel 100 px, density 2.0 gives -68 - 16 - 2 = -86.
				showAsDropDown(anchor, -(this.controlMenuLayout.getMeasuredWidth() + this.owner.convertDpToPixel(5.0F)),-anchor.getHeight()+(anchor.getHeight()-this.controlMenuHeight)/2-
						this.owner.convertDpToPixel(1f));
			}
			else{
				showAsDropDown(anchor, anchor.getMeasuredWidth() + this.owner.convertDpToPixel(0),-anchor.getHeight()+(anchor.getHeight()-this.controlMenuHeight)/2-
						this.owner.convertDpToPixel(1f));
			}
		}

		/**
		 * Removing the views after dismiss makes both isShown checks report false.
		 */
		public void hideControlMenu() {
			dismiss();
			this.rootView.removeAllViews();
		}
		/**
		 * Hides the color and size rows so the next open shows only the tool row.
		 */
		public void hideDoodleMenu() {
			// Checked before dismiss, while the layout is still attached, so the close callback
			// fires only once per open menu.
			if ((isDoodleMenuShown())&&(this.mDoodleMenuListener!=null)){
				this.mDoodleMenuListener.onDrawMenuClick(0);
			}
			this.colorItemsLayout.setVisibility(View.GONE);
			this.sizeItemsLayout.setVisibility(View.GONE);
			dismiss();
			this.rootView.removeAllViews();
		}
		/**
		 * Same placement as showControlMenu. Centring uses the tool row's height, so the popup
		 * lines up on the anchor by its first row.
		 */
		public void showDoodleMenu(View anchor) {
			this.rootView.removeAllViews();
			this.rootView.addView(this.doodleMenuLayout);
			this.anchorView = anchor;
			this.doodleMenuLayout.measure(100, 100);
			// Only the tool row's height is used here, even though the whole layout was just
			// measured.
			if (this.doodleMenuHeight < this.drawItemsLayout.getMeasuredHeight()) {
				this.doodleMenuHeight = this.drawItemsLayout.getMeasuredHeight();
			}
			if (this.locationX > this.screenWidth / 2)
				showAsDropDown(anchor, -(this.doodleMenuLayout.getMeasuredWidth() + this.owner.convertDpToPixel(5.0F)),-anchor.getHeight()+(anchor.getHeight()-this.doodleMenuHeight)/2-
						this.owner.convertDpToPixel(1f));
			else {
				showAsDropDown(anchor, anchor.getMeasuredWidth() + this.owner.convertDpToPixel(0),-anchor.getHeight()+(anchor.getHeight()-this.doodleMenuHeight)/2-
						this.owner.convertDpToPixel(1f));
			}
		}
	}
}
