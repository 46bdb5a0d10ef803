/*
 * Empty final class with no fields, constructors or methods declared.
 */
package com.tormelin.component.httpbiz;

public final class HttpBizHolder {
}
