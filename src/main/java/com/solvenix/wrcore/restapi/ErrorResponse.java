/*
 * Server error payload: arbitrary data, a header, an id, and a list of coded error details with
 * short and detailed messages.
 */
package com.solvenix.wrcore.restapi;

import java.util.List;

public class ErrorResponse {
  public Object Data;
  public String ErrorHeader;
  public String Id;
  public List<ErrorDetail> Errors;

  public class ErrorDetail {
    public int Code;
    public String DetailedMessage;
    public String Message;
  }
}
