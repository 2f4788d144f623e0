/*
 * Holds the position of one selectable track as renderer, group and track indices, together with a
 * language code and a display name for that language. One constructor takes the name as given, and
 * the other derives it from the code by looking up a display name and capitalising its first
 * letter. The class is serializable, and equality and hashing cover all five fields, so tracks
 * compare and hash by value.
 */
package com.selsatia.client.integrationlayer.api;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

public abstract class BaseTrack implements Serializable {
	private static final String TAG = BaseTrack.class.getName();

	private static final long serialVersionUID = 9166079759380068136L;
	private int rendererIndex;
	private int groupIndex;
	private int trackIndex;
	private String languageCode = "";
	private String languageName = "";

	public BaseTrack(int rendererIndex, int groupIndex, int trackIndex, String language) {
		setGroupIndex(groupIndex);
		setTrackIndex(trackIndex);
		setRendererIndex(rendererIndex);

		// A null code is logged and replaced by an empty string, because the name lookup below
		// calls a method on it and would otherwise throw.
		if (language == null) {
			Logger.w(TAG, "Track creation partially failed: format.language is null");
			language = "";
		}
		setLanguageCode(language);
		// Example: code "en" under a French default locale yields "anglais", which
		// formatLanguageName turns into "Anglais".
		setLanguageName(formatLanguageName(getDisplayLangName(language)));
	}

	/**
	 * Stores code and name exactly as given, with no null check and no lookup.
	 */
	public BaseTrack(int rendererIndex, int groupIndex, int trackIndex, String languageCode, String languageName) {
		setGroupIndex(groupIndex);
		setTrackIndex(trackIndex);
		setRendererIndex(rendererIndex);
		setLanguageCode(languageCode);
		setLanguageName(languageName);
	}

	public int getRendererIndex() {
		return rendererIndex;
	}
	public void setRendererIndex(int rendererIndex) {
		this.rendererIndex = rendererIndex;
	}

	public int getGroupIndex() {
		return groupIndex;
	}
	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getTrackIndex() {
		return trackIndex;
	}
	public void setTrackIndex(int trackIndex) {
		this.trackIndex = trackIndex;
	}

	public String getLanguageCode() {
		return languageCode;
	}
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getLanguageName() {
		return languageName;
	}
	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	protected String getDisplayLangName(String language) {
		String langName;
		// The code "my" bypasses the Locale lookup and gets a fixed name instead, with a separate
		// string used only when the default locale prints as my_MM.
		if (language.equalsIgnoreCase("my")) {
			Locale current = Locale.getDefault();
			if (current.toString().equals("my")) {
				langName = "\u103b\u1019\u1014\u1039\u1019\u102c"; // Myanmar
			} else if (current.toString().equals("my_MM")) {
				langName = "\u1019\u103c\u1014\u103a\u1019\u102c"; // Myanmar (Myanmar)
			} else {
				langName = "\u103b\u1019\u1014\u1039\u1019\u102c"; // Myanmar
			}
		} else {
			// getDisplayLanguage names the language in the current default locale, so the same
			// code yields different text on devices with different settings.
			Locale locale = new Locale(language);
			langName = locale.getDisplayLanguage();
		}
		return langName;
	}

	protected String formatLanguageName(String strInput) {
		if (TextUtils.isEmpty(strInput)) {
			return "";
		}
		StringBuilder sb = new StringBuilder(strInput.length());

		// Only the first character is changed: "english" becomes "English", while the rest of the
		// original string keeps its case.
		char val = Character.toUpperCase(strInput.toLowerCase().charAt(0));
		sb.append(val);
		if (strInput.length() > 1) {
			sb.append(strInput.substring(1));
		}

		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BaseTrack)) return false;

		BaseTrack that = (BaseTrack) o;

		if (rendererIndex != that.rendererIndex) return false;
		if (groupIndex != that.groupIndex) return false;
		if (trackIndex != that.trackIndex) return false;
		if (languageCode != null ? !languageCode.equals(that.languageCode) : that.languageCode != null) return false;
		return languageName != null ? languageName.equals(that.languageName) : that.languageName == null;

	}

	@Override
	public int hashCode() {
		int result = rendererIndex;
		result = 31 * result + (languageCode != null ? languageCode.hashCode() : 0);
		result = 31 * result + (languageName != null ? languageName.hashCode() : 0);
		result = 31 * result + groupIndex;
		result = 31 * result + trackIndex;
		return result;
	}
}
