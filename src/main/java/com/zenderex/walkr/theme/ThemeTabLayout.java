/*
 * Horizontal tab strip tied to a ViewPager: setViewPager asks a TabAdapter for one tab view per
 * page, and a forwarder on the pager moves a rounded indicator along the current tab as pages
 * scroll. currentPosition and positionOffset are the state shared between the scroll callbacks and
 * onDraw, which interpolates the indicator between the current tab and the next. A tab adapter
 * must be set before setViewPager, and the pager must already have its adapter, since both are
 * used while the tabs are built. The indicator color follows the theme name's primary color.
 */
package com.zenderex.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenderex.res.R;

public class ThemeTabLayout extends LinearLayout implements ThemeManager.ThemeListener {

  /**
   * Any value other than "direction_top" draws the indicator along the bottom edge.
   */
  private String indicatorDirection = "direction_bottom";
  private Paint indicatorPaint;
  private RectF indicatorRect;
  /**
   * Zero, the default, means no indicator is drawn.
   */
  private int indicatorHeight;
  /**
   * Zero makes the indicator span the whole tab; otherwise it is centered in the selected tab at
   * this width.
   */
  private int indicatorWidth;
  private int indicatorYOffset;
  private int indicatorXOffset;
  private boolean monospace;

  protected ViewPager viewPager;
  private ViewPager.OnPageChangeListener pageChangeListener;
  private TabAdapter tabAdapter;

  /**
   * Fraction, from 0 toward 1, of the way from currentPosition to the next tab, as reported by the
   * pager.
   */
  private float positionOffset = 0;
  private int currentPosition = 0;

  public ThemeTabLayout(Context context) {
    this(context, null);
  }

  public ThemeTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    ThemeManager.getInstance().addListener(this);
    // onDraw draws the indicator, which a layout without a background would skip.
    setWillNotDraw(false);
    readAttributes(context, attrs);
  }

  /**
   * Called once a scroll settles: the adapter is told which tab is selected, and the offset is
   * cleared so the indicator sits exactly on that tab.
   */
  private void selectTab(int newPosition) {
    tabAdapter.onTabSelected(newPosition, this);
    currentPosition = newPosition;
    positionOffset = 0;

    invalidate();
  }

  /**
   * Called on each scroll frame; stores the pager's position and offset for onDraw and lets the
   * adapter animate the tabs.
   */
  private void updateIndicator(int receivedPosition, float positionOffset) {
    tabAdapter.onTabScrolled(receivedPosition, positionOffset, this);
    currentPosition = receivedPosition;
    this.positionOffset = positionOffset;

    invalidate();
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ThemeTabLayout);
    indicatorHeight = ta.getDimensionPixelSize(R.styleable.ThemeTabLayout_indicator_height, 0);
    indicatorWidth = ta.getDimensionPixelSize(R.styleable.ThemeTabLayout_indicator_width, 0);
    indicatorYOffset = ta.getDimensionPixelSize(R.styleable.ThemeTabLayout_indicator_y_offset, 0);
    indicatorXOffset = ta.getDimensionPixelSize(R.styleable.ThemeTabLayout_indicator_x_offset, 0);
    indicatorDirection = ta.getString(R.styleable.ThemeTabLayout_indicator_direction);
    indicatorDirection =
        indicatorDirection == null ? "direction_bottom" : indicatorDirection;
    // Tabs share the width equally unless the XML sets monospace to false.
    monospace = ta.getBoolean(R.styleable.ThemeTabLayout_monospace, true);
    ta.recycle();

    indicatorPaint = new Paint();
    indicatorPaint.setColor(ThemeManager.getInstance().getNamePrimaryColor());
    indicatorRect = new RectF();
  }

  @Override public void onNameChanged(String name) {
    indicatorPaint.setColor(ThemeManager.getInstance().getNamePrimaryColor());
    invalidate();
  }

  /**
   * The indicator color depends only on the name color, so a night change needs no redraw.
   */
  @Override public void onNightChanged(boolean isNight) {

  }

  public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
    pageChangeListener = listener;
  }

  public void setTabAdapter(TabAdapter adapter) {
    this.tabAdapter = adapter;
  }

  public void setViewPager(ViewPager viewPager) {
    this.viewPager = viewPager;
    if (viewPager == null) return;
    // This replaces any listener already set on the pager; outside code receives pager events
    // through setPageChangeListener, which the forwarder calls.
    viewPager.setOnPageChangeListener(new PageChangeForwarder());
    PagerAdapter adapter = viewPager.getAdapter();
    TabClickListener clickListener = new TabClickListener();

    // Clears tabs from an earlier call so a second call does not add every page twice.
    removeAllViews();

    LinearLayout.LayoutParams layoutParams;
    for (int i = 0; i < adapter.getCount(); i++) {
      View view = tabAdapter.createTab(i, this);
      view.setOnClickListener(clickListener);
      if (monospace) {
        // With weight 1 on every tab the row is split evenly; otherwise each tab takes its own
        // content width.
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
      } else {
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      }
      addView(view, layoutParams);
    }
    // The indicator starts at the new pager's page, which may be past the new tabs' count.
    currentPosition = viewPager.getCurrentItem();
    positionOffset = 0;
  }

  @Override protected void onDraw(Canvas canvas) {
    final int height = getHeight();

    // Indicator at the top or bottom edge of the current selection
    if (getChildCount() > 0) {
      View selectedTitle = getChildAt(currentPosition);
      int selectedLeft = selectedTitle.getLeft();
      int selectedRight = selectedTitle.getRight();
      // Example: a 100px tab with indicatorWidth 40 gives padding 30, so the indicator covers
      // 30..70 px of the tab before indicatorXOffset shifts it.
      int selectedLeftPadding =
          indicatorWidth == 0 ? 0 : (selectedTitle.getWidth() - indicatorWidth) / 2;

      // If there's an offset from the current tab to the next tab, interpolate
      // the indicator coordinates between both tabs.
      if (positionOffset > 0f && currentPosition < getChildCount() - 1) {
        View nextTitle = getChildAt(currentPosition + 1);
        // Example: current tab 0..100 and next tab 100..200 with offset 0.25 give left 25 and
        // right 125; the padding computed from the current tab's width still applies.
        selectedLeft = (int) ((positionOffset) * nextTitle.getLeft() +
            (1.0f - positionOffset) * selectedLeft);
        selectedRight = (int) ((positionOffset) * nextTitle.getRight() +
            (1.0f - positionOffset) * selectedRight);
      }

      if (indicatorHeight != 0) {
        if (indicatorDirection.equals("direction_top")) {
          indicatorRect.left = selectedLeft + selectedLeftPadding + indicatorXOffset;
          indicatorRect.top = indicatorYOffset;
          indicatorRect.right = selectedRight - selectedLeftPadding + indicatorXOffset;
          indicatorRect.bottom = indicatorYOffset + indicatorHeight;
        } else {
          indicatorRect.left = selectedLeft + selectedLeftPadding + indicatorXOffset;
          indicatorRect.top = height - indicatorHeight - indicatorYOffset;
          indicatorRect.right = selectedRight - selectedLeftPadding + indicatorXOffset;
          indicatorRect.bottom = height - indicatorYOffset;
        }
        // The corner radius is half the view's height, not half the indicator's.
        canvas.drawRoundRect(indicatorRect, height / 2, height / 2, indicatorPaint);
      }
    }
  }

  /**
   * Finds the clicked view by identity among the children and moves the pager to that index; a
   * view that is not a child, or a tap while no pager is set, is ignored.
   */
  private class TabClickListener implements View.OnClickListener {

    @Override public void onClick(View v) {
      if (viewPager == null) return;
      for (int i = 0; i < getChildCount(); i++) {
        if (v == getChildAt(i)) {
          viewPager.setCurrentItem(i);
          return;
        }
      }
    }
  }

  private class PageChangeForwarder implements ViewPager.OnPageChangeListener {

    @Override public void onPageScrollStateChanged(int state) {
      if (pageChangeListener != null) {
        pageChangeListener.onPageScrollStateChanged(state);
      }
    }

    /**
     * Each frame moves the indicator; a zero pixel offset means the page has settled, so that
     * position becomes the selected tab before the outside listener hears of it.
     */
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      updateIndicator(position, positionOffset);
      if (positionOffsetPixels == 0) {
        selectTab(position);
      }
      if (pageChangeListener != null) {
        pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    /**
     * Selection is not applied here; the indicator changes only through onPageScrolled.
     */
    @Override public void onPageSelected(int position) {
      if (pageChangeListener != null) {
        pageChangeListener.onPageSelected(position);
      }
    }
  }

  /**
   * createTab is called once per page in setViewPager, onTabSelected when a scroll settles, and
   * onTabScrolled on every scroll frame with the pager's position and offset.
   */
  public interface TabAdapter {

    View createTab(int position, ViewGroup parent);

    void onTabSelected(int position, ViewGroup parent);

    void onTabScrolled(int receivedPosition, float positionOffset, ViewGroup parent);
  }
}
