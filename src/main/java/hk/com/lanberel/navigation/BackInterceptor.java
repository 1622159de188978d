package hk.com.lanberel.navigation;

/**
 * A page that may consume the Back key before its activity handles it.
 */
public interface BackInterceptor {
    /** Returns true when the page handled Back itself. */
    boolean handleBackPressed();
}
