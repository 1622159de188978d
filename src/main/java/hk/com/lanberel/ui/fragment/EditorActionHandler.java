/*
 * Handles keyboard action keys in the login input form: Done clicks the confirm button, Next
 * submits the form, and any other action is left unhandled.
 */
package hk.com.lanberel.ui.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionHandler implements TextView.OnEditorActionListener {
   final LoginFragment.AuthDialogFragment.InputForm parent;

   EditorActionHandler(LoginFragment.AuthDialogFragment.InputForm form) {
      this.parent = form;
   }

   @Override
   public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      boolean handled = true;
      // 6 is IME_ACTION_DONE, 5 is IME_ACTION_NEXT
      if(actionId == 6) {
         this.parent.confirmButton.performClick();
      } else {
         if(actionId != 5) {
            // Returning false lets the system apply its default handling for other actions.
            handled = false;
            return handled;
         }

         this.parent.submit();
      }

      return handled;
   }
}
