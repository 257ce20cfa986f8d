/*
 * Stand-in for the carrier's payment SDK, which no registry serves: only the members
 * VerifyController calls. The request a game sends to be authenticated.
 */
package payment.auth;

public interface AuthRequestInfo {
	String getType();

	String getAppId();

	String getVerifyCode();

	String getPartnerId();
}
