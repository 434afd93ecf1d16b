/*
 * Names the JSON services; values are passed to UrlFactory to build URLs.
 */
package nl.galreno.seksoa.businesslogic.clients;

public enum WebService {
	WebServiceChanges,
	WebServiceCategories,
	WebServiceBannerItems,
	WebServiceArticles,
	WebServiceNewsItems,
	WebServiceEvents
}
