package nl.galreno.seksoa.businesslogic.clients;

import android.content.ContentValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galreno.seksoa.AppException;
import nl.galreno.seksoa.businesslogic.util.BusinessLogicHelper;

/**
 * Helper class for the ContentValues class
 * 
 *
 */
public class ContentValuesWrapper {


	/**
	 * Parses strings like "31-12-2013"; Locale.ENGLISH keeps parsing independent of the device
	 * locale.
	 */
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

	/**
	 * Z expects a numeric offset, as in "2013-12-31T10:00:00+0100".
	 */
	private static final SimpleDateFormat isodateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

	private ContentValues contentValues;

	public ContentValuesWrapper() {
		this.contentValues = new ContentValues();
	}

	/**
	 * add id
	 * @param value
	 * @return id
	 */
	public Integer addId(final Object value){
		// Throws ClassCastException for anything but an Integer; the same id is returned to the
		// caller.
		contentValues.put("_id", (Integer) value);
		return (Integer) value;
	}

    /**
     * Adds an integer, given as Integer or String
     * @param propertyName
     * @param value
     */
	public void addInteger(final String propertyName, final Object value) {
		String val="";

		// Values that are neither Integer nor String leave val empty, and Integer.valueOf then
		// throws NumberFormatException, as it does for non-numeric strings.
		if(value instanceof Integer)
			val = Integer.toString((Integer) value);
		else if(value instanceof String){
			val= (String) value;
		}
		if(Integer.valueOf(val)!=null)
			contentValues.put(propertyName, Integer.valueOf(val));
	}

    /**
     * Adds an amount to an integer that is already present
     * @param propertyName
     * @param amount
     */
    public void addToInteger(final String propertyName, final Object amount) {
        // The property must already hold an integer; otherwise unboxing the missing value throws
        // NullPointerException.
        contentValues.put(propertyName,
                contentValues.getAsInteger(propertyName)+ (Integer) amount);
    }

	
	/**
	 * Adds a text
	 * 
	 * @param propertyName
	 * @param value
	 */
	public void addText(final String propertyName, final Object value) {
		contentValues.put(propertyName, (String) value);
	}



	/**
	 * Adds a date
	 * 
	 * @param propertyName
	 * @param date
	 */
	public void addDate(final String propertyName, final Object date) {
		try {
			contentValues.put(propertyName, BusinessLogicHelper.getSQLiteDate(dateFormatter.parse((String) date)));
		} catch (ParseException e) {
			// Input not matching dd-MM-yyyy fails the whole call as an AppException.
			throw new AppException(e);
		}
	}

	/**
	 * Adds a isodate
	 * 
	 * @param propertyName
	 * @param date
	 */
	public void addISODate(final String propertyName, final Object date) {
		try {
			contentValues.put(propertyName, BusinessLogicHelper.getSQLiteDate(isodateFormatter.parse((String) date)));
		} catch (ParseException e) {
			throw new AppException(e);
		}
	}

	/**
	 * Adds an url
	 * 
	 * @param propertyName
	 * @param value
	 */
	public void addUrl(final String propertyName, final Object value) {
		contentValues.put(propertyName, (String) value);
	}

	/**
	 * Returns content values
	 * 
	 * @return content vallues
	 */
	public ContentValues getContentValues() {
		// Returns the held instance, so later add calls still change it.
		return contentValues;
	}
}
