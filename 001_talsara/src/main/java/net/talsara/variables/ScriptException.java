package net.talsara.variables;

/**
 * An error in a variables script.
 */
public class ScriptException extends RuntimeException {

	public ScriptException(String message) {
		super(message);
	}

	/**
	 * Builds an exception that points at {@code position} in the code: the line if the code
	 * has more than one, the column always.
	 */
	static ScriptException at(String code, int position, String message) {
		// A position at or past the end has no text to quote.
		if (position >= code.length()) {
			return new ScriptException(message + " (at the end of the code)");
		}
		// Searching from position - 1 gives the start of the current line. At position 0,
		// lastIndexOf returns -1, so startOfLine is 0.
		int startOfLine = code.lastIndexOf('\n', position - 1) + 1;
		int endOfLine = code.indexOf('\n', position);
		boolean multiline = code.indexOf('\n') >= 0;
		if (endOfLine < 0) {
			endOfLine = code.length();
		}
		int line = 1;
		// Newlines before the line start give the line number: for "a\nb" at position 2, this is
		// line 2, column 1.
		for (int i = 0; i < startOfLine; i++) {
			if (code.charAt(i) == '\n') {
				line++;
			}
		}
		StringBuilder location = new StringBuilder();
		if (multiline) {
			location.append("line ").append(line).append(", ");
		}
		location.append("column ").append(position - startOfLine + 1);
		// The snippet is at most 20 characters and stops at the end of the line.
		String snippet = code.substring(position, Math.min(endOfLine, position + 20));
		return new ScriptException(message + " (" + location + ", near \"" + snippet + "\")");
	}
}
