/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package hk.com.lanberel.ui.activity;

public interface ResultListener {

}
