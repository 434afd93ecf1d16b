/*
 * Loads shared resources once, as an injected singleton: two typefaces, the default CSS text and a
 * stopword list, all read from the asset manager in the constructor. The getters only return these
 * cached values. getDefaultFontFamily builds a new family from the two typefaces on every call.
 */
package nl.galreno.seksoa.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.nightwhistler.htmlspanner.FontFamily;

import org.apache.commons.io.IOUtils;

@Singleton
public class Assets {

	private List<String> stopwordList;
	private String defaultCss;
	private Typeface standardRegular;
	private Typeface standardBold;
	
	@Inject
	public Assets(AssetManager assets) {
		this.standardRegular = Typeface.createFromAsset(assets, "fonts/FrutigerLTStd-Roman.otf");
		this.standardBold = Typeface.createFromAsset(assets, "fonts/FrutigerLTStd-Bold.otf");
		
		// If opening or reading fails, the error is only logged, defaultCss stays null, and
		// loading goes on to the stopwords.
		InputStream css = null;
		try {
			css = assets.open("default.css");
			this.defaultCss = IOUtils.toString(css);
		} catch (IOException e) {
			Log.e(Assets.class.getName(), "Error loading assets", e);
		} finally {
			IOUtils.closeQuietly(css);
		}
		
		InputStream stopwords = null;
		try {
			stopwords = assets.open("stopwords.txt");
			// readLines gives one list entry per line; on failure stopwordList stays null, as
			// defaultCss does above.
			this.stopwordList = IOUtils.readLines(stopwords);
		} catch(IOException e) {
			Log.e(Assets.class.getName(), "Error loading assets", e);
		} finally {
			IOUtils.closeQuietly(stopwords);
		}
	}
	
	public FontFamily getDefaultFontFamily() {
		FontFamily fontFamily = new FontFamily("Frutiger", this.standardRegular);
		fontFamily.setBoldTypeface(this.standardBold);
		
		return fontFamily;
	}
	
	public Typeface getStandardTypeface() {
		return this.standardRegular;
	}
	
	public Typeface getStandardBoldTypeface() {
		return this.standardBold;
	}
	
	/**
	 * Maps a Typeface style constant to one of the two loaded faces. No italic face exists, so
	 * BOLD_ITALIC gets the bold face, and ITALIC falls to the regular face like any unknown value.
	 */
	public Typeface getStandardTypefaceFromStyle(int style) {
		Typeface typeface = null;
		
		switch(style) {
		case Typeface.NORMAL:
			typeface = this.standardRegular;
			break;
		case Typeface.BOLD:
			typeface = this.standardBold;
			break;
		case Typeface.BOLD_ITALIC:
			typeface = this.standardBold;
			break;
		default:
			typeface = this.standardRegular;
			break;
		}
		
		return typeface;
	}
	
	public String getDefaultCss() {
		return this.defaultCss;
	}
	
	public List<String> getStopwordList() {
		return this.stopwordList;
	}

}
