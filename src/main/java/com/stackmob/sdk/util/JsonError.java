/*
 * Holder for a single error message string, exposed as a public field.
 */
package com.stackmob.sdk.util;

public class JsonError {
  public String error;
}
