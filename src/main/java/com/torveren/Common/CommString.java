package com.torveren.Common;

public class CommString {
    /**
     * Escapes the five XML special characters, '&' first so that no escape is escaped again; for
     * example "A&B <1>" gives "A&amp;B &lt;1&gt;".
     */
    public static String escapeXMLChars(String text)
    {
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
