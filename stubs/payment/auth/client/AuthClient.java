/*
 * Stand-in for the carrier's payment SDK, which no registry serves: only the members
 * VerifyController calls. It goes to no network and answers unpaid (-2, billing failure) to
 * every request; only a test's own call to setAnswer gives another answer.
 */
package payment.auth.client;

import java.io.IOException;

import payment.auth.AuthRequestInfo;
import payment.auth.AuthResult;

public class AuthClient {
	private static AuthClient instance;

	private static int answer = -2;

	public static AuthClient getInstance() {
		if (instance == null) {
			instance = new AuthClient();
		}
		return instance;
	}

	/** For tests only: the result code every later request gets. */
	public static void setAnswer(int resultCode) {
		answer = resultCode;
	}

	// No network: the address and the mode are not used.
	public void setUrl(String url) {
	}

	public void setMode(int mode) {
	}

	public AuthResult authenticate(AuthRequestInfo info) throws IOException {
		return new AuthResult(answer);
	}
}
