/*
 * Submits the login input form 100 ms after its text becomes exactly one character long, using the
 * app's delayed post.
 */
package hk.com.lanberel.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import hk.com.lanberel.ExtendedApplication;

class SearchTextWatcher implements TextWatcher {
   final LoginFragment.AuthDialogFragment.InputForm parent;

   SearchTextWatcher(LoginFragment.AuthDialogFragment.InputForm form) {
      this.parent = form;
   }

   @Override
   public void afterTextChanged(Editable editable) {}

   @Override
   public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

   @Override
   public void onTextChanged(CharSequence text, int start, int before, int count) {
      // Only a length of exactly one triggers this. Later typing, deleting to empty or pasting
      // several characters at once does not.
      if(text.length() == 1) {
         ExtendedApplication.getApp().postDelayed(100L, new Runnable() {
            @Override
            public void run() {
               // Any error from submit is swallowed so the delayed task never throws.
               try {
                  SearchTextWatcher.this.parent.submit();
               } catch (Throwable throwable) {
                  ;
               }

            }
         });
      }

   }
}
