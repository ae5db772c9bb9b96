/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.evrovex.protocol;

public class RequestSender {
}
