/*
 * Stand-in for the XML-to-JSON converter library that the fee screen calls as
 * new sg.b_2.b_3(xml).k().i(); the library is not served by any registry here. Each element
 * becomes an object of its attributes, its child elements and its text ("content"); a repeated
 * child becomes an array. XML that does not parse gives what was read before the fault.
 */
package sg;

import android.util.Xml;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

public class b_2 {
    private final JSONObject json;

    private b_2(JSONObject json) {
        this.json = json;
    }

    /** The converted document. */
    public JSONObject i() {
        return json;
    }

    /** Reads one XML document. */
    public static class b_3 {
        private final String xml;

        public b_3(String xml) {
            this.xml = xml;
        }

        /** Converts the document. */
        public b_2 k() {
            JSONObject root = new JSONObject();
            Deque<JSONObject> open = new ArrayDeque<>();
            open.push(root);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(xml));
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        JSONObject element = new JSONObject();
                        for (int a = 0; a < parser.getAttributeCount(); a++) {
                            element.put(parser.getAttributeName(a), parser.getAttributeValue(a));
                        }
                        open.peek().accumulate(parser.getName(), element);
                        open.push(element);
                    } else if (event == XmlPullParser.END_TAG) {
                        open.pop();
                    } else if (event == XmlPullParser.TEXT && !parser.getText().trim().isEmpty()) {
                        open.peek().put("content", parser.getText().trim());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new b_2(root);
        }
    }
}
