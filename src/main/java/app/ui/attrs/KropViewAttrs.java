/*
 * Index constants point into the KropView array: KropView_krop_shape, for example, is 5 and
 * selects the array's sixth entry, so the array's order and the indices must always change
 * together.
 */
package app.ui.attrs;

public final class KropViewAttrs {
  public static final int KropView_krop_aspectX = 0;

  public static final int KropView_krop_aspectY = 1;

  public static final int KropView_krop_offset = 2;

  public static final int KropView_krop_overlay = 3;

  public static final int KropView_krop_overlayColor = 4;

  public static final int KropView_krop_shape = 5;

  public static final int[] KropView = new int[] {
    2130969087,
    2130969088,
    2130969089,
    2130969090,
    2130969091,
    2130969092
  };
}
