/*
 * Turns a server response string into a flat list of KeyValue pairs. Below API level 11 it splits
 * the text on commas and keeps only fragments that mention a ResponseField name, taking the first
 * quoted value after a colon. From API 11 on it streams the text with JsonReader and collects the
 * flat string members of the top-level "Result" and "PageInfo" objects and of every object in the
 * "DataSet"."DATA" array, in document order. Other top-level members are skipped.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses server responses into key/value pairs.
 */
@TargetApi(11)
public final class JsonResponseParser {

    /**
     * Parses a response into a list of KeyValue pairs.
     */
	public static List parseResponse(String response) throws IOException {
		if (Build.VERSION.SDK_INT < 11) {
			List lst = new ArrayList<KeyValue>();
			// Example: {"RetCode":"0","RetMsg":"ok"} splits into {"RetCode":"0" and
			// "RetMsg":"ok"}, which give RetCode=0 and RetMsg=ok.
			String array[] = response.split(",");
			for (String str : array) {
				// contains is a substring test in this fixed order, so each fragment adds at most
				// one pair, named after the first field it mentions, even if that name occurs only
				// in the value.
				if (str.contains(ResponseField.RetCode.name())) {
					lst.add(new KeyValue(ResponseField.RetCode.name(), extractValue(str)));
				} else if (str.contains(ResponseField.RetMsg.name())) {
					lst.add(new KeyValue(ResponseField.RetMsg.name(), extractValue(str)));
				} else if (str.contains(ResponseField.FILE_EXT.name())) {
					lst.add(new KeyValue(ResponseField.FILE_EXT.name(), extractValue(str)));
				} else if (str.contains(ResponseField.FILE_BIT.name())) {
					lst.add(new KeyValue(ResponseField.FILE_BIT.name(), extractValue(str)));
				} else if (str.contains(ResponseField.SONG_DURATION.name())) {
					lst.add(new KeyValue(ResponseField.SONG_DURATION.name(), extractValue(str)));
				} else if (str.contains(ResponseField.SONG_NAME.name())) {
					lst.add(new KeyValue(ResponseField.SONG_NAME.name(), extractValue(str)));
				} else if (str.contains(ResponseField.ARTIST_NAME.name())) {
					lst.add(new KeyValue(ResponseField.ARTIST_NAME.name(), extractValue(str)));
				}

			}
			return lst;

		} else {
			List result = null;
			JsonReader reader = new JsonReader(new StringReader(response));
			try {
				result = parseObject(reader);
			} finally {
				// The reader is closed even when parsing throws; in that case the exception
				// propagates and nothing is returned.
				reader.close();
			}
			return result;
		}

	}

	/**
	 * Takes the text between the first and second colon, trims it and returns what lies between
	 * its first two quotes, so "RetMsg":"a:b" yields a. A fragment with no colon, or no quote
	 * after it, throws ArrayIndexOutOfBoundsException.
	 */
	private static String extractValue(String str) {
		return str.split(":")[1].trim().split("\"")[1];
	}

	private static List parseObject(JsonReader reader) throws IOException {
		List result = new ArrayList();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// Result and PageInfo are flattened into the same list, so a name found in both
			// appears twice.
			if (name.equals("Result")) {
				parseSection(reader, result);

			} else if (name.equals("PageInfo")) {
				parseSection(reader, result);

			} else if (name.equals("DataSet")) {
				parseDataSet(reader, result);

			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return result;
	}

	private static void parseDataSet(JsonReader reader, List result) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// A null DATA is skipped. Otherwise DATA must be an array whose elements are all
			// objects.
			if ( name.equals("DATA") && reader.peek() != JsonToken.NULL ) {
				reader.beginArray();
				while (reader.hasNext()) {
					parseSection(reader, result);
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	private static void parseSection(JsonReader reader, List sectionList) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			// nextString accepts string and number values only; a nested object, array, boolean or
			// null makes JsonReader throw IllegalStateException.
			sectionList.add(new KeyValue(reader.nextName(), reader.nextString()));
		}
		reader.endObject();
	}

}
