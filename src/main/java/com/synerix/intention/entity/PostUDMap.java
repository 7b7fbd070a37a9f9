/*
 * Declares an empty class with no fields or methods.
 */
package com.synerix.intention.entity;

public class PostUDMap {
}
