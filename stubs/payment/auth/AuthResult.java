/*
 * Stand-in for the carrier's payment SDK, which no registry serves: only the members
 * VerifyController calls. 0 is success, -1 user, -2 billing and -3 network failure.
 */
package payment.auth;

public class AuthResult {
	private int resultCode;

	public AuthResult(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}
}
