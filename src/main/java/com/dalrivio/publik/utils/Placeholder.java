/*
 * Declares an empty class with no members.
 */
package com.dalrivio.publik.utils;

public class Placeholder {
}
