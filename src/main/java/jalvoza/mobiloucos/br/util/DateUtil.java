package jalvoza.mobiloucos.br.util;

/**
 * Reads the parts of a time stored as "h:m", such as "7:5".
 */
public class DateUtil {

	public static int getHours(String time) {
		return Integer.parseInt(time.split(":")[0]);
	}

	public static int getMinutes(String time) {
		return Integer.parseInt(time.split(":")[1]);
	}
}
