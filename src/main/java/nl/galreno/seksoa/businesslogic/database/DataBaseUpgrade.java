package nl.galreno.seksoa.businesslogic.database;

/**
 * The version step of the last onUpgrade run in this process.
 */
public class DataBaseUpgrade {

	private final int oldVersion;
	private final int newVersion;

	public DataBaseUpgrade(int oldVersion, int newVersion) {
		this.oldVersion = oldVersion;
		this.newVersion = newVersion;
	}

	public int getOldVersion() {
		return oldVersion;
	}

	public int getNewVersion() {
		return newVersion;
	}
}
