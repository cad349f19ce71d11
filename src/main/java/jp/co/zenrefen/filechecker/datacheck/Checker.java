/*
 * Declares one check method that runs a check and returns its CheckResult.
 */
package jp.co.zenrefen.filechecker.datacheck;

public interface Checker {
	public CheckResult check();
}
