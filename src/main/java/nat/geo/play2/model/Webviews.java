/*
 * Plain holder of six named page strings, with no logic.
 */
package nat.geo.play2.model;

public class Webviews {

	public String privacyPolicy;
	public String termsAndConditions;
	public String whyCantISeeThis;
	public String tvOperatorList;
	public String feedback;
	public String cookiePolicy;

	public Webviews() {
		super();
	}
}
