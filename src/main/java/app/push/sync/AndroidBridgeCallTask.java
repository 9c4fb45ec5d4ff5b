/*
 * Wraps one call to a static AndroidBridge method in a Runnable, passing the stored bridge and
 * string argument. The action code fixed at construction picks which method runs.
 */
package app.push.sync;

import com.velrito.lib.webview.AndroidBridge;

public final class AndroidBridgeCallTask implements Runnable {
   public final int action;
   public final String argument;
   public final AndroidBridge bridge;

   /**
    * The two-argument form fixes the action at 0, the open-browser call.
    */
   public AndroidBridgeCallTask(AndroidBridge bridge, String argument) {
      this.action = 0;
      this.bridge = bridge;
      this.argument = argument;
   }

   public AndroidBridgeCallTask(AndroidBridge bridge, String argument, int action) {
      this.action = action;
      this.bridge = bridge;
      this.argument = argument;
   }

   @Override
   public void run() {
      // Dispatch: 0 opens the browser, 1 shares, 2 joins the user. Every other value, negatives
      // included, falls through to the purchase call.
      if (action == 0) {
         AndroidBridge.runOpenBrowser(bridge, argument);
         return;
      }

      if (action != 1) {
         if (action == 2) {
            AndroidBridge.runUserJoin(bridge, argument);
            return;
         }

         AndroidBridge.runGooglePurchase(bridge, argument);
         return;
      }

      AndroidBridge.runShare(bridge, argument);
   }
}
