/*
 * Declares the single task that BaseRunner.run() calls once the system look and feel is set.
 */
package jp.co.zenrefen.filechecker.base;

/**
 * ファイルチェッカー Interface.
 */
public interface FileCheckerRunnable {

	void execute() throws Exception;

}
