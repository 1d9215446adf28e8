/*
 * Static string helpers. Each one joins its arguments, or appends to a given StringBuilder and
 * returns that builder's whole contents; one computes a linear rescale of a float.
 */
package app.text;

import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {

    /**
     * Returns (value - offset) * scale + base.
     */
    public static float scaleValue(float value, float offset, float scale, float base) {
        return (value - offset) * scale + base;
    }

    /**
     * The caller's builder keeps the appended text, and the returned string also includes whatever
     * it already held. The same holds for appendTwo and appendParserPosition.
     */
    public static String appendViewInfo(RecyclerView rv, StringBuilder sb) {
        sb.append(rv.toString());
        return sb.toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendTwo(StringBuilder sb, String first, String second) {
        sb.append(first).append(second);
        return sb.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String s) {
        sb.append(parser.getPositionDescription()).append(s);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder().append(prefix);
    }

    public static StringBuilder newBuilderWith(String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(suffix);
    }

}
