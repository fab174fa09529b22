/*
 * Builds the web service endpoint from one base address; the login and register URLs resolve to
 * the same path.
 */
package adservice.ad.lib.adservice.volley;

public class Config_URL {
	private static String base_URL="https://ads-backend.example/ad-service-admin/";
	public static String URL_LOGIN=base_URL+"adservice-webservice/";
	public static String URL_REGISTER=base_URL+"adservice-webservice/";
}
