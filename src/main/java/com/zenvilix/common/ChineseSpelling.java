package com.zenvilix.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of names, for the address book's search by spelling.
 */
public class ChineseSpelling {
	private static ChineseSpelling instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	private String resource = "";

	private ChineseSpelling() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static synchronized ChineseSpelling getInstance() {
		if (instance == null) {
			instance = new ChineseSpelling();
		}
		return instance;
	}

	public void setResource(String resource) {
		this.resource = resource == null ? "" : resource;
	}

	/** The pinyin of the resource text, lower case without tones; other characters stay. */
	public String getSpelling() {
		return spell(resource, "");
	}

	/**
	 * A LIKE pattern for the stored spelling: the key's letters (Chinese characters as their
	 * pinyin) with the separator between them, so "zs" finds "zhangsan".
	 */
	public String getPYSearchRegExp(String key, String separator) {
		return spell(key == null ? "" : key.toLowerCase(), separator);
	}

	private String spell(String text, String separator) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String py = String.valueOf(c);
			try {
				String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (all != null && all.length > 0) {
					py = all[0];
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// keep the character itself
			}
			for (char p : py.toCharArray()) {
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(p);
			}
		}
		return sb.toString();
	}
}
