/*
 * Turns script source into a flat token list in one left-to-right pass. It skips whitespace and
 * comments, then picks identifier, number, string or operator scanning from the current character.
 * scanNumber and scanString return the index just past what they consumed, and the loop resumes
 * there. Any unrecognised input throws a ScriptException carrying its source position.
 */
package net.talsara.variables;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits script source into tokens, and only that: all interpretation lives in the parser.
 */
final class Lexer {
  enum Kind { IDENT, NUMBER, STRING, OP, EOF }

  /**
   * A token: kind, exact source text, decoded literal (for STRING), and source position.
   */
  record Token(Kind kind, String text, Object value, int pos) {}

  /**
   * Longer operators come before their prefixes because the first startsWith match wins: ">>>="
   * must beat ">>>" and ">>", and "==" must beat "=", or "a == b" would yield two "=" tokens.
   */
  private static final String[] OPERATORS = {
    ">>>=", "<<=", ">>=", ">>>", "++", "--", "&&", "||",
    "==", "!=", "<=", ">=", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "<<", ">>",
    "+", "-", "*", "/", "%", "!", "~", "&", "|", "^", "<", ">", "=", "?", ":", "(", ")", ",", ";", "."
  };

  private Lexer() {
  }

  static List<Token> tokenize(String source) {
    List<Token> tokens = new ArrayList<>();
    int i = 0;
    int n = source.length();
    while (i < n) {
      char c = source.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      if (source.startsWith("//", i)) {
        while (i < n && source.charAt(i) != '\n') i++;
        continue;
      }
      if (source.startsWith("/*", i)) {
        int end = source.indexOf("*/", i + 2);
        if (end < 0) throw ScriptException.at(source, i, "unclosed comment");
        i = end + 2;
        continue;
      }
      int start = i;
      if (Character.isJavaIdentifierStart(c)) {
        while (i < n && Character.isJavaIdentifierPart(source.charAt(i))) i++;
        tokens.add(new Token(Kind.IDENT, source.substring(start, i), null, start));
        continue;
      }
      // A dot starts a number only when a digit follows, so ".5" is a NUMBER while "a.b" sends '.'
      // to the operator table.
      if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(source.charAt(i + 1)))) {
        i = scanNumber(source, i);
        // A number right against an identifier is always malformed (`1x`, `2abc`).
        if (i < n && Character.isJavaIdentifierPart(source.charAt(i))) {
          throw ScriptException.at(source, start, "malformed number");
        }
        tokens.add(new Token(Kind.NUMBER, source.substring(start, i), null, start));
        continue;
      }
      if (c == '"') {
        i = scanString(source, i, tokens);
        continue;
      }
      if (c == '\'') {
        throw ScriptException.at(source, i, "char literals aren't supported; use a String (\"...\")");
      }
      String op = null;
      for (String candidate : OPERATORS) {
        if (source.startsWith(candidate, i)) {
          op = candidate;
          break;
        }
      }
      if (op == null) {
        throw ScriptException.at(source, i, "illegal character '" + c + "'");
      }
      i += op.length();
      tokens.add(new Token(Kind.OP, op, null, start));
    }
    // The EOF token sits at position n, so the token list is never empty, even for blank or
    // comment-only source.
    tokens.add(new Token(Kind.EOF, "", null, n));
    return tokens;
  }

  /** Hex with optional _ separators, decimals with fraction and exponent, and an l/f/d suffix. */
  private static int scanNumber(String source, int i) {
    int n = source.length();
    // The hex branch takes no fraction or exponent, only hex digits, '_' and an optional L. In
    // "0xG" scanning stops after "0x", and 'G' then fails the malformed-number check in tokenize.
    if (source.charAt(i) == '0' && i + 1 < n
        && (source.charAt(i + 1) == 'x' || source.charAt(i + 1) == 'X')) {
      i += 2;
      while (i < n && (Character.digit(source.charAt(i), 16) >= 0 || source.charAt(i) == '_')) i++;
      if (i < n && (source.charAt(i) == 'L' || source.charAt(i) == 'l')) i++;
      return i;
    }
    i = skipDigits(source, i);
    // A dot followed by an identifier start is member access, not a fraction: "1.foo" lexes as
    // NUMBER "1", OP ".", IDENT "foo". A dot with nothing after it, as in "1.", is consumed as
    // part of the number.
    if (i < n && source.charAt(i) == '.'
        && (i + 1 >= n || !Character.isJavaIdentifierStart(source.charAt(i + 1)))) {
      i = skipDigits(source, i + 1);
    }
    // The exponent is taken only if a digit follows the optional sign. In "1e" the 'e' is left
    // unconsumed, so tokenize reports a malformed number.
    if (i < n && (source.charAt(i) == 'e' || source.charAt(i) == 'E')) {
      int j = i + 1;
      if (j < n && (source.charAt(j) == '+' || source.charAt(j) == '-')) j++;
      if (j < n && Character.isDigit(source.charAt(j))) i = skipDigits(source, j);
    }
    // At most one suffix letter is consumed, so "1L" passes but "1LL" fails the check that follows
    // in tokenize.
    if (i < n && "lLfFdD".indexOf(source.charAt(i)) >= 0) i++;
    return i;
  }

  private static int skipDigits(String source, int i) {
    while (i < source.length() && (Character.isDigit(source.charAt(i)) || source.charAt(i) == '_')) i++;
    return i;
  }

  private static int scanString(String source, int start, List<Token> tokens) {
    // Decodes escapes; an unknown escape is an error. A string may not span lines.
    StringBuilder text = new StringBuilder();
    // Starts just past the opening quote; start still points at the quote for error positions and
    // token text.
    int i = start + 1;
    int n = source.length();
    while (i < n && source.charAt(i) != '\n') {
      char c = source.charAt(i++);
      if (c == '"') {
        // The token text keeps the raw source including both quotes and escapes; the decoded
        // string goes in value.
        tokens.add(new Token(Kind.STRING, source.substring(start, i), text.toString(), start));
        return i;
      }
      if (c != '\\') {
        text.append(c);
        continue;
      }
      // A backslash as the last character of the source leaves nothing to escape.
      if (i >= n) throw ScriptException.at(source, start, "unclosed string literal");
      char escape = source.charAt(i++);
      switch (escape) {
        case 'n' -> text.append('\n');
        case 't' -> text.append('\t');
        case 'r' -> text.append('\r');
        case 'b' -> text.append('\b');
        case 'f' -> text.append('\f');
        case 's' -> text.append(' ');
        case '0' -> text.append('\0');
        case '"', '\\', '\'' -> text.append(escape);
        case 'u' -> {
          // Positions at i - 2 point back at the backslash, since i has already moved past both
          // the backslash and the escape letter.
          if (i + 4 > n) throw ScriptException.at(source, i - 2, "illegal unicode escape");
          try {
            text.append((char) Integer.parseInt(source.substring(i, i + 4), 16));
          } catch (NumberFormatException e) {
            throw ScriptException.at(source, i - 2, "illegal unicode escape");
          }
          i += 4;
        }
        default -> throw ScriptException.at(source, i - 2, "illegal escape character '\\" + escape + "'");
      }
    }
    throw ScriptException.at(source, start, "unclosed string literal");
  }
}
