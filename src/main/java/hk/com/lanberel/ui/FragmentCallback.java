/*
 * Marker type with no methods, passed to ExtendedFragment.setCallback.
 */
package hk.com.lanberel.ui;

public interface FragmentCallback {
}
