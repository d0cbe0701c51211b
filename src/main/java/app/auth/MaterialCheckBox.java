/*
 * A check box that can tint its button from the theme. The constructor resolves the default
 * material style and checks the theme and attributes. It reads useMaterialThemeColors and turns
 * the theme tint on only when no button tint is set. setUseMaterialThemeColors builds a four-state
 * tint list once and applies it, or clears the tint. On API 21 and above the platform button tint
 * is used, and below that the TintableCompoundButton methods.
 */
package app.auth;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.TintableCompoundButton;

public final class MaterialCheckBox extends AppCompatCheckBox {

  private static final int DEFAULT_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
  /**
   * Rows are: enabled and checked, enabled and unchecked, disabled and checked, disabled and
   * unchecked. The colour array in setUseMaterialThemeColors uses the same order.
   */
  private static final int[][] CHECK_STATES = new int[][]{
                                                                 new int[]{ android.R.attr.state_enabled, android.R.attr.state_checked }, new int[]{ android.R.attr.state_enabled, -android.R.attr.state_checked }, new int[]{ -android.R.attr.state_enabled, android.R.attr.state_checked }, new int[]{ -android.R.attr.state_enabled, -android.R.attr.state_checked }
  };
  /**
   * Built on the first enable and reused on later calls, so theme colours are read only once per
   * view.
   */
  private ColorStateList materialTintList;

  public MaterialCheckBox(Context context) {
    this(context, null);
  }

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.checkboxStyle);
  }

  public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    // The context is wrapped with the resolved style before super runs, so getContext returns the
    // themed context used for all later lookups.
    super(StyleResolver.resolve(context, attrs, defStyleAttr, DEFAULT_STYLE_RES), attrs, defStyleAttr);
    Context themedContext = getContext();
    StyleResolver.checkTheme(themedContext, attrs, defStyleAttr, DEFAULT_STYLE_RES);
    StyleResolver.checkAttributes(themedContext, attrs, R.styleable.MaterialCheckBox, defStyleAttr, DEFAULT_STYLE_RES, new int[0]);
    TypedArray a = themedContext.obtainStyledAttributes(attrs, R.styleable.MaterialCheckBox, defStyleAttr, DEFAULT_STYLE_RES);
    boolean useMaterialThemeColors = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
    // Recycled right after the single boolean is read; nothing else is taken from the array.
    a.recycle();
    // Material colours apply only when the attribute asks for them and no button tint is already
    // set, so an explicit tint wins. Before API 21 the tint goes through TintableCompoundButton.
    if ((useMaterialThemeColors) && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getButtonTintList() : ((TintableCompoundButton) this).getSupportButtonTintList()) == null)) {
      setUseMaterialThemeColors(true);
    }
  }

  public final void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    if (useMaterialThemeColors) {
      if (materialTintList == null) {
        // One colour per CHECK_STATES row. Each colour comes from ColorUtils.compositeColors with
        // the surface colour, a theme colour and a factor: for example, the enabled unchecked row
        // uses colorOnSurface with 0.54.
        int[] colorDisabled = new int[CHECK_STATES.length];
        int disabledCheckBoxColorPrimary = ColorUtils.instance.getThemeColor(this, R.attr.colorControlActivated);
        int disabledCheckBoxColorSurface = ColorUtils.instance.getThemeColor(this, R.attr.colorSurface);
        int disabledCheckBoxColorOnSurface = ColorUtils.instance.getThemeColor(this, R.attr.colorOnSurface);

        colorDisabled[0] = ColorUtils.instance.compositeColors(disabledCheckBoxColorSurface, disabledCheckBoxColorPrimary, 1.0f);
        colorDisabled[1] = ColorUtils.instance.compositeColors(disabledCheckBoxColorSurface, disabledCheckBoxColorOnSurface, 0.54f);
        colorDisabled[2] = ColorUtils.instance.compositeColors(disabledCheckBoxColorSurface, disabledCheckBoxColorOnSurface, 0.38f);
        // The last row is written through the array length, so it stays tied to the final
        // CHECK_STATES entry.
        colorDisabled[colorDisabled.length - 1] = ColorUtils.instance.compositeColors(disabledCheckBoxColorSurface, disabledCheckBoxColorOnSurface, 0.38f);
        materialTintList = new ColorStateList(CHECK_STATES, colorDisabled);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        setButtonTintList(materialTintList);
      } else {
        ((TintableCompoundButton) this).setSupportButtonTintList(materialTintList);
      }
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Passing null removes the tint; materialTintList is kept, so a later enable reuses it.
        setButtonTintList(null);
      } else {
        ((TintableCompoundButton) this).setSupportButtonTintList(null);
      }
    }
  }
}
