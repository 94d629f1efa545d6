package com.tordemex.sdk.callback;

import com.tordemex.sdk.exception.TordeMexException;

/**
 * success receives the raw response body; failure receives the TordeMexException.
 */
public interface TordeMexCallback {

  void success(String responseBody);
  void failure(TordeMexException e);
}
