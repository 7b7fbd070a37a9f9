/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.synerix.intention.ui.base;

public class BaseContent {
}
