/*
 * Unchecked exception that carries an integer error code and converts codes to and from five-digit
 * uppercase hex strings.
 */
package cn.welverex.hainanyiyou.android.exception;

public class ZndlAndroidException extends RuntimeException {
    private static final long serialVersionUID = -5280053524795423546L;
    
    public static final int UNEXPECTED_EXCEPTION = 0x2ffff;

    /**
     * Constructors that take no code leave this default in place.
     */
    private int code = UNEXPECTED_EXCEPTION;

    public ZndlAndroidException() {
        super();
    }

    public ZndlAndroidException(int code) {
        super();
        this.code = code;
    }

    public ZndlAndroidException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public ZndlAndroidException(String msg) {
        super(msg);
    }

    public ZndlAndroidException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }

    public ZndlAndroidException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }
    
    public ZndlAndroidException(String msg, Throwable cause){
        super(msg, cause);
    }

    public ZndlAndroidException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }

    // 获得5位长度的十六进制错误码
    public static String getHexCode(int code) {
        // The result is left-padded with zeros to five digits and never truncated: 0x1a gives
        // "0001A" and UNEXPECTED_EXCEPTION gives "2FFFF". A negative code gives eight digits, such
        // as "FFFFFFFF" for -1.
        String hexCode = Integer.toHexString(code).toUpperCase();
        int len = hexCode.length();
        for (int i = 5 - len; i > 0; i--) {
            hexCode = "0" + hexCode;
        }
        return hexCode;
    }

    // 从十六进制错误码中获得错误码
    public static int fromHexCode(String hexCode) {
        // Accepts either letter case, so "2FFFF" gives 196607. Text that is not hex, or is beyond
        // the int range such as "FFFFFFFF", throws NumberFormatException.
        return Integer.parseInt(hexCode, 16);
    }
}
