/*
 * Response body that carries only the id returned by the server.
 */
package com.solvenix.wrcore.restapi;

public class IdResponse {
  public String Id;
}
