/*
 * Keeps one process-wide set of theme colors: a ThemeSource supplies three name colors for a theme
 * name and three flag colors for a night flag, and the manager caches both groups along with the
 * current name and flag. setSource must run before either update method, because it installs the
 * source and fills all six colors from the source's own name and night flag. updateName and
 * updateNight each refresh one group of three colors and then call each listener that is still
 * reachable. Those listeners read the new values back through the getters.
 */
package com.zenderex.walkr.theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <b>Usage</b>
 * <li/>Create <code>ThemeManager.ThemeSource</code> which stores
 *    somewhere color according to <code>name</code> &amp; <code>night</code>
 * <li/>Call <code>ThemeManager.getInstance().setSource(source)</code>
 *    to activate your <code>ThemeSource</code>
 * <li/>Call <code>ThemeManager.getInstance().addListener(listener)</code>
 *    to enable theme color access and auto update on changes
 * <li/>Call <code>ThemeManager.getInstance().updateName(name)</code> to
 *    change colors according to <code>name</code>
 * <li/>Call <code>ThemeManager.getInstance().updateNight(night)</code> to
 *    change colors according to <code>night</code>
 */
public class ThemeManager {

  private ThemeSource source;
  /**
   * Weak references, so this singleton does not keep a registered view alive; entries whose
   * listener has been collected stay in the list and are skipped during notification.
   */
  private List<WeakReference<ThemeListener>> listeners = new ArrayList<>();
  private String name;
  private boolean night;
  /**
   * Set only by applyName and left at zero until setSource runs.
   */
  private int namePrimaryColor;
  private int nameSecondaryColor;
  private int nameTertiaryColor;
  /**
   * Set only by applyNight and left at zero until setSource runs.
   */
  private int flagPrimaryColor;
  private int flagSecondaryColor;
  private int flagTertiaryColor;

  private ThemeManager() { }

  /**
   * The holder class is initialized on the first call, so the single instance is created lazily
   * and only once.
   */
  public static ThemeManager getInstance() {
    return ThemeManagerHolder.INSTANCE;
  }

  /**
   * Needs a source already installed, since all three name colors are read from it.
   */
  private void applyName(String name) {
    this.name = name;
    namePrimaryColor = source.namePrimaryColor(name);
    nameSecondaryColor = source.nameSecondaryColor(name);
    nameTertiaryColor = source.nameTertiaryColor(name);
  }

  private void applyNight(boolean night) {
    this.night = night;
    flagPrimaryColor = source.flagPrimaryColor(night);
    flagSecondaryColor = source.flagSecondaryColor(night);
    flagTertiaryColor = source.flagTertiaryColor(night);
  }

  public void setSource(ThemeSource source) {
    this.source = source;
    applyName(source.getName());
    applyNight(source.isNight());
  }

  /**
   * There is no duplicate check, so adding the same listener twice makes it receive each callback
   * twice.
   */
  public void addListener(ThemeListener listener) {
    listeners.add(new WeakReference<ThemeListener>(listener));
  }

  /**
   * Matches by identity and removes every matching entry; passing null removes the entries whose
   * listener has been collected.
   */
  public void removeListener(ThemeListener listener) {
    for (Iterator<WeakReference<ThemeListener>> each = listeners.iterator(); each.hasNext(); ) {
      if (each.next().get() == listener) {
        each.remove();
      }
    }
  }

  /**
   * Colors are refreshed before notifying, so listeners that query the getters from their
   * callbacks see the new name's colors.
   */
  public void updateName(String name) {
    applyName(name);
    for (WeakReference<ThemeListener> each : listeners) {
      ThemeListener listener = each.get();
      if (listener != null) {
        listener.onNameChanged(name);
      }
    }
  }

  public void updateNight(boolean night) {
    applyNight(night);
    for (WeakReference<ThemeListener> each : listeners) {
      ThemeListener listener = each.get();
      if (listener != null) {
        listener.onNightChanged(night);
      }
    }
  }

  public String getName() {
    return name;
  }

  public boolean isNight() {
    return night;
  }

  public int getNamePrimaryColor() {
    return namePrimaryColor;
  }

  public int getNameSecondaryColor() {
    return nameSecondaryColor;
  }

  public int getNameTertiaryColor() {
    return nameTertiaryColor;
  }

  public int getFlagPrimaryColor() {
    return flagPrimaryColor;
  }

  public int getFlagSecondaryColor() {
    return flagSecondaryColor;
  }

  public int getFlagTertiaryColor() {
    return flagTertiaryColor;
  }

  public interface ThemeSource {
    String getName();

    boolean isNight();

    int namePrimaryColor(String name);

    int nameSecondaryColor(String name);

    int nameTertiaryColor(String name);

    int flagPrimaryColor(boolean night);

    int flagSecondaryColor(boolean night);

    int flagTertiaryColor(boolean night);
  }

  public interface ThemeListener {
    void onNameChanged(String name);

    void onNightChanged(boolean isNight);
  }

  private static class ThemeManagerHolder {
    private static final ThemeManager INSTANCE = new ThemeManager();
  }
}
