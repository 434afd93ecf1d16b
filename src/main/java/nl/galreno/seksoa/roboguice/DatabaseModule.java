/*
 * Guice module whose only job is to have the injector fill DatabaseHelper's static injected
 * members when it is created.
 */
package nl.galreno.seksoa.roboguice;

import com.google.inject.AbstractModule;

import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;

public class DatabaseModule extends AbstractModule {

	@Override
	protected void configure() {
		requestStaticInjection(DatabaseHelper.class);
	}

}
