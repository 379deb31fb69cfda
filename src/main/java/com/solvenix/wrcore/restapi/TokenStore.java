/*
 * Abstraction for reading and replacing stored authentication info as an untyped list.
 */
package com.solvenix.wrcore.restapi;

import java.util.ArrayList;

public interface TokenStore {

    ArrayList GetToken();

    void SetToken(ArrayList authInfo);

}
