package z.util;

import com.k12.teacher.utils.PTTools.PTDESUtils;

/** MD5 hex digests of UTF-8 text. */
public class MD5 {
    public static String md5Lower(String str) {
        return PTDESUtils.getMD5(str);
    }

    /**
     * A digest stored by one method must be checked with the same one, since string comparison is
     * case-sensitive.
     */
    public static String md5Upper(String str) {
        return PTDESUtils.getMyMD5(str);
    }
}
