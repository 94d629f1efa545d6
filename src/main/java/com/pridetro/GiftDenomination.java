/*
 * Groups three integers: an index, a value and a points figure.
 */
package com.pridetro;

public class GiftDenomination {
	int index;
	int value;
	int points;
	
	public GiftDenomination(int i, int v, int p) {
		index = i;
		value = v;
		points = p;
	}
}
