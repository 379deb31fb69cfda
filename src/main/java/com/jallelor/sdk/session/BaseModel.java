/*
 * Empty abstract base that declares nothing, so its subclasses share only the type.
 */
package com.jallelor.sdk.session;

public abstract class BaseModel {
}
