/*
 * Declares an empty type with no fields or methods.
 */
package com.w3i.offerwall.business;

public class Balance {
}
