/*
 * An empty interface: it declares no methods, so implementing it only tags a type.
 */
package com.belnevel.symphony;

public interface TextInput
{
}
