/*
 * Holds one widget's display options and turns the theme, layout and alpha values into a concrete
 * color and layout resource ids. Theme 0 selects the dark variants and any other value selects the
 * light ones. Layout 0 selects the first list layout and any other value selects the second.
 * Callers fill it through the setters, then read the derived values from getBgColor,
 * getLayoutReference and getTaskItemLayout.
 */
package com.du.android.core.model;

import android.graphics.Color;

import com.du.android.core.R;

public class WidgetSettings {

   /**
    * Red, green and blue channels, in that order, that parseBgColorWithAlpha reads for theme 0 and
    * for any other theme.
    */
   public static final int[] THEME_DARK_RGB = new int[]{0, 0, 0};
   public static final int[] THEME_LIGHT_RGB = new int[]{245, 245, 245};

   private int theme;
   private String taskListId;
   private int layout;
   private int secondaryFontSize;
   private int primaryFontSize;
   private boolean showColors;
   private boolean showDoneButton;
   private int backgroundAlpha;
   private int nextDaysCount;

   /**
    * Combines the given alpha with the theme's fixed RGB; for example alpha 128 with theme 1 gives
    * Color.argb(128, 245, 245, 245). Alpha passes through unchanged, so it must stay in the 0 to
    * 255 range that Color.argb expects.
    */
   public static int parseBgColorWithAlpha(int alpha, int theme) {
   return theme == 0?Color.argb(alpha, THEME_DARK_RGB[0], THEME_DARK_RGB[1], THEME_DARK_RGB[2]):Color.argb(alpha, THEME_LIGHT_RGB[0], THEME_LIGHT_RGB[1], THEME_LIGHT_RGB[2]);
   }

   public int getBackgroundAlpha() {
   return this.backgroundAlpha;
   }

   public int getBgColor() {
   return parseBgColorWithAlpha(this.backgroundAlpha, this.theme);
   }

   public int getLayout() {
   return this.layout;
   }

   /**
    * Picks one of four list layouts from two independent switches, theme first and then layout;
    * for example theme 1 with layout 2 yields widget_list_layout2_light, and so does theme 1 with
    * layout 1.
    */
   public int getLayoutReference() {
   return this.theme == 0?(this.layout == 0? R.layout.widget_list_layout :R.layout.widget_list_layout2):(this.layout == 0? R.layout.widget_list_layout_light :R.layout.widget_list_layout2_light);
   }

   public int getNextDaysCount() {
   return this.nextDaysCount;
   }

   public int getPrimaryFontSize() {
   return this.primaryFontSize;
   }

   public int getSecondaryFontSize() {
   return this.secondaryFontSize;
   }

   public int getTaskItemLayout() {
   return this.theme == 0? R.layout.widget_task_item_simple:R.layout.widget_task_item_simple_light;
   }

   public String getTaskListId() {
   return this.taskListId;
   }

   public int getTheme() {
   return this.theme;
   }

   public boolean isShowColors() {
   return this.showColors;
   }

   public boolean isShowDoneButton() {
   return this.showDoneButton;
   }

   public void setBackgroundAlpha(int backgroundAlpha) {
   this.backgroundAlpha = backgroundAlpha;
   }

   public void setLayout(int layout) {
   this.layout = layout;
   }

   public void setNextDaysCount(int nextDaysCount) {
   this.nextDaysCount = nextDaysCount;
   }

   public void setPrimaryFontSize(int primaryFontSize) {
   this.primaryFontSize = primaryFontSize;
   }

   public void setSecondaryFontSize(int secondaryFontSize) {
   this.secondaryFontSize = secondaryFontSize;
   }

   public void setShowColors(boolean showColors) {
   this.showColors = showColors;
   }

   public void setShowDoneButton(boolean showDoneButton) {
   this.showDoneButton = showDoneButton;
   }

   public void setTaskListId(String taskListId) {
   this.taskListId = taskListId;
   }

   public void setTheme(int theme) {
   this.theme = theme;
   }
}
