/*
 * Declares an empty public class with no fields or methods.
 */
package com.briledex;

public class test {
}
