/*
 * Global switch that, when true, enables SXActivity's extra diagnostic logging.
 */
package com.lansatia;

public class Consts {
	public static boolean DEBUG;
}
