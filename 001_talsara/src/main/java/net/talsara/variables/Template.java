package net.talsara.variables;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@code ${}} placeholders of an action/condition option's JSON, parsed once when the
 * power loads, so filling one at run time is a tree walk instead of a parse on every firing.
 */
public final class Template {

	/** A {@code ${}} placeholder: the source inside the braces (for error messages) and its
	 *  parsed expression. */
	private record Placeholder(String source, Node expression) {
	}

	/** How many filled results one template keeps. */
	private static final int CACHE_SIZE = 64;

	/** The split of texts filled through {@link #fillText}, least recently used dropped
	 *  first. */
	private static final Map<String, List<Object>> TEXT =
		new LinkedHashMap<>(16, 0.75f, true) {
			// Access order (the true argument) makes get count as a use. Above 256 texts, the
			// least recently used one is dropped.
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, List<Object>> eldest) {
				return size() > 256;
			}
		};

	private final JsonElement json;
	/**
	 * Keyed by the string itself, so equal strings anywhere in the JSON share one split. It is
	 * filled only while parsing.
	 */
	private final Map<String, List<Object>> parts = new HashMap<>();
	/** Results made from filled JSON, keyed by the filled JSON's text, least recently used
	 *  dropped first. */
	private final Map<String, Object> loaded =
		new LinkedHashMap<>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
				return size() > CACHE_SIZE;
			}
		};

	private Template(JsonElement json) {
		this.json = json;
	}

	/** Parses the {@code ${}} expressions in every string of an option's JSON. */
	public static Template parse(JsonElement option, boolean bientity) {
		if (!option.isJsonObject()) {
			throw new ScriptException("expected an action or condition object, found " + option);
		}
		Template template = new Template(option);
		template.collect(option, bientity);
		return template;
	}

	/** The option's JSON as text. */
	public String source() {
		return json.toString();
	}

	/** The option's JSON with {@code ${}} filled against a context. */
	public JsonElement fill(Context context) {
		return fill(json, context);
	}

	/** The cached result for an already filled JSON, or null. */
	Object cached(String filledJson) {
		// Locked even for get, because get reorders an access-ordered map.
		synchronized (loaded) {
			return loaded.get(filledJson);
		}
	}

	void cache(String filledJson, Object payload) {
		synchronized (loaded) {
			loaded.put(filledJson, payload);
		}
	}

	private void collect(JsonElement element, boolean bientity) {
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				collect(entry.getValue(), bientity);
			}
		} else if (element.isJsonArray()) {
			for (JsonElement child : element.getAsJsonArray()) {
				collect(child, bientity);
			}
		} else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			String text = element.getAsString();
			// Only strings containing "${" are split. Every other string is missing from parts,
			// and fill returns it unchanged.
			if (text.contains("${") && !parts.containsKey(text)) {
				parts.put(text, split(text, bientity));
			}
		}
	}

	/** Splits a string with {@code ${}} (or {@code $${} for a literal {@code ${}) into its
	 *  literal pieces and the parsed expressions between them. */
	private static List<Object> split(String text, boolean bientity) {
		List<Object> parts = new ArrayList<>();
		StringBuilder literal = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			// This is checked before "${", so "$${x}" yields the literal text "${x}".
			if (text.startsWith("$${", i)) {
				literal.append("${");
				i += 3;
			} else if (text.startsWith("${", i)) {
				// Braces don't nest: the first '}' outside a double-quoted string ends the
				// placeholder.
				int end = closingBrace(text, i + 2);
				if (end < 0) {
					throw new ScriptException("unclosed ${ in \"" + text + "\"");
				}
				String source = text.substring(i + 2, end);
				Node expression;
				try {
					expression = Parser.valueExpression(source, bientity);
				} catch (ScriptException e) {
					throw new ScriptException("in ${" + source + "}: " + e.getMessage());
				}
				// Pending literal text is added before the placeholder so the pieces stay in
				// order. Empty literals are never added.
				if (literal.length() > 0) {
					parts.add(literal.toString());
					literal.setLength(0);
				}
				parts.add(new Placeholder(source, expression));
				i = end + 1;
			} else {
				literal.append(text.charAt(i++));
			}
		}
		if (literal.length() > 0) {
			parts.add(literal.toString());
		}
		return parts;
	}

	/** The matching close brace of a {@code ${}}, skipping over double-quoted strings. */
	private static int closingBrace(String text, int from) {
		boolean inString = false;
		for (int i = from; i < text.length(); i++) {
			char c = text.charAt(i);
			// A backslash inside a string skips the next character, so \" doesn't end the string.
			if (inString && c == '\\') {
				i++;
			} else if (c == '"') {
				inString = !inString;
			} else if (c == '}' && !inString) {
				return i;
			}
		}
		return -1;
	}

	private JsonElement fill(JsonElement element, Context context) {
		// Fill builds new objects and arrays and never changes the stored JSON, so a template can
		// be filled any number of times.
		if (element.isJsonObject()) {
			JsonObject filled = new JsonObject();
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				// Only values are filled. Object keys are copied as they are, since collect never
				// splits them either.
				filled.add(entry.getKey(), fill(entry.getValue(), context));
			}
			return filled;
		}
		if (element.isJsonArray()) {
			JsonArray filled = new JsonArray();
			for (JsonElement child : element.getAsJsonArray()) {
				filled.add(fill(child, context));
			}
			return filled;
		}
		if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			List<Object> parts = this.parts.get(element.getAsString());
			if (parts == null) {
				return element;
			}
			// With x equal to 3, "${x}" becomes the JSON number 3, while "n${x}" becomes the
			// string "n3".
			if (parts.size() == 1 && parts.get(0) instanceof Placeholder placeholder) {
				// the whole string is one placeholder: it keeps the expression's type in
				// JSON instead of becoming a string
				return toJson(evaluate(placeholder, context));
			}
			return new JsonPrimitive(join(parts, context));
		}
		return element;
	}

	/**
	 * Fills the {@code ${}} placeholders of a text against a context.
	 */
	static String fillText(String text, Context context) {
		if (!text.contains("${")) {
			return text;
		}
		// the split of each text is cached, so it's parsed only once
		List<Object> parts;
		synchronized (TEXT) {
			parts = TEXT.get(text);
		}
		// The split runs outside the lock, so two callers may both parse the same text. The later
		// put replaces the earlier one with an equal result.
		if (parts == null) {
			// Texts filled this way are always parsed as single-entity expressions.
			parts = split(text, false);
			synchronized (TEXT) {
				TEXT.put(text, parts);
			}
		}
		return join(parts, context);
	}

	private static String join(List<Object> parts, Context context) {
		StringBuilder text = new StringBuilder();
		for (Object part : parts) {
			text.append(part instanceof Placeholder placeholder
				? String.valueOf(evaluate(placeholder, context))
				: part);
		}
		return text.toString();
	}

	private static Object evaluate(Placeholder placeholder, Context context) {
		try {
			Object value = placeholder.expression().eval(context);
			// This rejects a void result with a ScriptException, which gets the placeholder prefix
			// below. A value of any other type throws IllegalStateException, which is not wrapped.
			VarType.of(value);
			return value;
		} catch (ScriptException e) {
			throw new ScriptException("in ${" + placeholder.source() + "}: " + e.getMessage());
		}
	}

	private static JsonElement toJson(Object value) {
		if (value instanceof Number number) {
			return new JsonPrimitive(number);
		}
		if (value instanceof Boolean bool) {
			return new JsonPrimitive(bool);
		}
		// After VarType.of has passed, any value that is not a Number or Boolean is a String.
		return new JsonPrimitive((String) value);
	}
}
