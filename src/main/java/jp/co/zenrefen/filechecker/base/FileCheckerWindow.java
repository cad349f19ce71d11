/*
 * Describes a window tied to a Screen configuration, exposing its main panel, content pane and
 * action listener, plus sizing and placement calls.
 */
package jp.co.zenrefen.filechecker.base;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import jp.co.zenrefen.filechecker.config.element.screeen.Screen;

/**
 * ファイルチェッカー Interface.
 */
public interface FileCheckerWindow {

	public void initialize();

	public Screen getScreen();

	public String getScreenName();

	public JPanel getMainPanel();

	public void setMainPanel(JPanel panel);

	public Container getContentPane();

	public ActionListener getActionListener();

	/**
	 * These signatures match the AWT and Swing window methods, so a JFrame subclass already
	 * provides them.
	 */
	public void setBounds(int x, int y, int width, int height);

	public void pack();

	public void setLocationRelativeTo(final Component c);

}
