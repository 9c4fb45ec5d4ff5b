/*
 * Wraps one call to a static AndroidBridge method in a Runnable, choosing the method by an action
 * code. Unlike AndroidBridgeCallTask, it holds no bridge instance and passes only the string
 * argument.
 */
package app.push.sync;

import com.velrito.lib.webview.AndroidBridge;

public final class AndroidBridgeTask implements Runnable {

	public final int action;
	public final String argument;

	/**
	 * Actions 0–8 call a static bridge method; any other value does nothing.
	 */
	public AndroidBridgeTask(String argument, int action) {
		this.action = action;
		this.argument = argument;
	}

	@Override
	public void run() {

		// Each case ends in a break, so a matching code runs exactly one bridge method. The switch
		// has no default branch.
		switch (this.action) {
			case 0: {
				AndroidBridge.runShowToast(argument);
				break;
			}
			case 1: {
				AndroidBridge.runShareExtension(argument);
				break;
			}
			case 2: {
				AndroidBridge.runOpenPostUrl(argument);
				break;
			}
			case 3: {
				AndroidBridge.runGoogleLogin(argument);
				break;
			}
			case 4: {
				AndroidBridge.runLineLogin(argument);
				break;
			}
			case 5: {
				AndroidBridge.runFaceBookLogin(argument);
				break;
			}
			case 6: {
				AndroidBridge.runTwitterLogin(argument);
				break;
			}
			case 7: {
				AndroidBridge.runSingularData(argument);
				break;
			}
			case 8: {
				AndroidBridge.runComicShare(argument);
				break;
			}

		}
	}
}
