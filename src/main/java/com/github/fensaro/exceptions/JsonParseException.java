/*
 * Unchecked wrapper for json-simple's checked ParseException, so parser failures propagate without
 * throws clauses and keep the original as the cause.
 */
package com.github.fensaro.exceptions;

import org.json.simple.parser.ParseException;

/** Thrown when the json parser encounters invalid JSON. */
public class JsonParseException extends RuntimeException {
  private static final long serialVersionUID = 7845937154309209454L;

  public JsonParseException(ParseException e) {
    super(e);
  }
}
