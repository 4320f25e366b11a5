// Stand-in for the obletec SDK's ClientCallbackImpl: receives the order page's JavaScript calls
// (action name plus parameters such as code / code_desc). Apps subclass it.
package com.obletec.sdk;

import java.util.HashMap;

public class ClientCallbackImpl {

	public enum JSActions {
		subscribeContent, sessionTimeOut
	}

	public ClientCallbackImpl() {
	}

	/** Returns the text handed back to the page. */
	public String onCallBack(JSActions action, HashMap<String, String> params) {
		return "";
	}
}
