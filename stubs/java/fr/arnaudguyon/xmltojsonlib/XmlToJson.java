/*
 * Stand-in for the XmlToJson library that the fee screen calls as
 * new XmlToJson.Builder(xml).build().toJson(); the library is not served by any registry here.
 * Each element becomes an object of its attributes, its child elements and its text ("content");
 * a repeated child becomes an array. XML that does not parse gives what was read before the fault.
 */
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

public class XmlToJson {
    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    /** The converted document. */
    public JSONObject toJson() {
        return json;
    }

    /** Reads one XML document. */
    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        /** Converts the document. */
        public XmlToJson build() {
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
            return new XmlToJson(root);
        }
    }
}
