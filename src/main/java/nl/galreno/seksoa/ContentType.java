/*
 * Names the three kinds of content the app imports and refreshes.
 */
package nl.galreno.seksoa;

public enum ContentType
{
	Articles, Events, News;
}
