// Stand-in for the Bmob SDK's BmobDate (its cloud cannot be reached): a date kept as "yyyy-MM-dd HH:mm:ss", sent as {"__type":"Date","iso":...}.
package cn.bmob.v3.datatype;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobDate {

	static final String ISO_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private String iso;

	public BmobDate(Date date) {
		this.iso = new SimpleDateFormat(ISO_PATTERN, Locale.CHINA).format(date);
	}

	/** Parses date with the given pattern; null when it does not parse. */
	public static BmobDate createBmobDate(String pattern, String date) {
		try {
			return new BmobDate(new SimpleDateFormat(pattern, Locale.CHINA).parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getDate() {
		return iso;
	}
}
