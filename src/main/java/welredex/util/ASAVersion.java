/*
 * Fixed version components held as compile-time constants, which other classes that read them
 * inline.
 */
package welredex.util;

public class ASAVersion {
	
	public static final int ASA_MAJOR = 9;
	public static final int ASA_MINOR = 0;
	public static final int ASA_PATCH = 2;
	public static final int ASA_BUILD_NUM = 3599;
	public static final String ASA_BETA_WORD = "";
}
