package net.talsara.variables;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/** Turns an option's {@code code} (a string, or an array of lines) into source code. */
public final class SourceLines {

	private SourceLines() {
	}

	/**
	 * One line, or one array element per line, so a line number in an error is the element's
	 * position in the array.
	 */
	public static String join(JsonElement json) {
		// Any top-level primitive is accepted, including a number or boolean, and is used as its
		// string form.
		if (json.isJsonPrimitive()) {
			return json.getAsString();
		}
		if (json.isJsonArray()) {
			List<String> lines = new ArrayList<>();
			for (JsonElement line : json.getAsJsonArray()) {
				// Inside an array, only string elements are accepted.
				if (!line.isJsonPrimitive() || !line.getAsJsonPrimitive().isString()) {
					throw new JsonSyntaxException("expected every element of the array to be a string (one line of code), found " + line);
				}
				lines.add(line.getAsString());
			}
			// ["a", "b"] becomes "a\nb", so the second element is line 2. An empty array gives "".
			return String.join("\n", lines);
		}
		throw new JsonSyntaxException("expected a string or an array of strings (one line of code each), found " + json);
	}
}
