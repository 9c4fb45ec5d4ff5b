package app.push.sync;

import com.velrito.lib.webview.AndroidBridge;

public final class AndroidBridgeCallTask implements Runnable {
   public final int action;
   public final String argument;
   public final AndroidBridge bridge;

   /**
    * The two-argument form always selects action 0, which opens the browser.
    */
   public AndroidBridgeCallTask(AndroidBridge b, String p) {
      this.action = 0;
      this.bridge = b;
      this.argument = p;
   }

   public AndroidBridgeCallTask(AndroidBridge b, String p, int action) {
      this.action = action;
      this.bridge = b;
      this.argument = p;
   }

   @Override
   public void run() {
      int action;
      String argument;
      AndroidBridge bridge;
      action = this.action;
      argument = this.argument;
      bridge = this.bridge;
      if (action == 0) {
         AndroidBridge.runOpenBrowser(bridge, argument);
         return;
      }

      // Action 1 shares and action 2 joins. Every other value, negatives included, falls through
      // to runGooglePurchase.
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
