package app.chat;

/**
 * Helpers for extension addresses such as "101", "101@pbx" or "Name" &lt;sip:101@pbx&gt;.
 */
public class ExtensionUtil {

    /** The address inside angle brackets, if any, without a "sip:"/"sips:" scheme when stripScheme. */
    private static String strip(String address, boolean stripScheme) {
        String s = address.trim();
        int open = s.indexOf('<');
        if (open >= 0) {
            int close = s.indexOf('>', open);
            s = close < 0 ? s.substring(open + 1) : s.substring(open + 1, close);
        }
        if (stripScheme && s.regionMatches(true, 0, "sip:", 0, 4)) {
            s = s.substring(4);
        } else if (stripScheme && s.regionMatches(true, 0, "sips:", 0, 5)) {
            s = s.substring(5);
        }
        return s;
    }

    /** The part before '@' ("101@pbx" gives "101"); stripScheme also drops a "sip:" scheme. */
    public static String extractNumber(String address, boolean stripScheme) {
        String s = strip(address, stripScheme);
        int at = s.indexOf('@');
        return at < 0 ? s : s.substring(0, at);
    }

    /** number as number@domain; an address that has a domain is kept as it is. */
    public static String withDomain(String number, String domain) {
        return number.indexOf('@') < 0 ? number + "@" + domain : number;
    }

    /** The number to look a SIP identity up by: its user part, or user@host when its host is not domain. */
    public static String formatNumber(String identity, String domain) {
        String s = strip(identity, true);
        int at = s.indexOf('@');
        return at < 0 || s.substring(at + 1).equalsIgnoreCase(domain) ? extractNumber(s, false) : s;
    }

    /** The user part of a SIP identity; empty for null. */
    public static String getUserPart(String identity) {
        return identity == null ? "" : extractNumber(identity, true);
    }
}
