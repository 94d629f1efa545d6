/*
 * Callback for a request's outcome: success gets the response body text, failure gets a
 * StackMobException.
 */
package com.stackmob.sdk.callback;

import com.stackmob.sdk.exception.StackMobException;

public interface StackMobCallback {

  void success(String responseBody);
  void failure(StackMobException e);
}
