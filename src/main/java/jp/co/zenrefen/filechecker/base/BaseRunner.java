/*
 * Sets the system look and feel, then calls the subclass's execute() from run().
 */
package jp.co.zenrefen.filechecker.base;

import javax.swing.UIManager;

import jp.co.zenrefen.filechecker.Application;

/**
 * Base Runner
 */
public abstract class BaseRunner implements Runnable, FileCheckerRunnable {

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {

		try {

			// システムのLook&Feelを設定し、実行
	        UIManager.setLookAndFeel(
	                	UIManager.getSystemLookAndFeelClassName());

	        execute();

		} catch (Exception ex) {
			// Failures from either step, look-and-feel included, go to the application's handler
			// rather than out of run().
			Application.getInstance().systemErrorHandler(ex);
		}

	}

}
