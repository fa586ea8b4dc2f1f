package cn.welverex.hainanyiyou.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * JSON读取工具
 */
public class JsonUtils {

	/**
	 * Reads the whole stream and returns its text, decoded as UTF-8 (the stream is not closed).
	 */
	public static String getInputStreamString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return new String(out.toByteArray(), "UTF-8");
	}

}
