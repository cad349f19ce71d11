package jp.co.zenrefen.filechecker;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.rules.ExternalResource;

/**
 * Test helper: answers the modal dialogs that the program opens, as a user would, and keeps their texts.
 * Used as a JUnit rule, it runs during each test. A message box (JOptionPane) is answered with OK, a dialog of the program's own
 * screens by pressing a button named by {@link #setButtonAnswer} (one without such a button is closed),
 * a file dialog with the file given by {@link #setFileAnswer} (none: cancelled).
 * A dialog is answered only once it has stood for {@link #SETTLE_MILLIS}: a modal dialog sets up its wait after it is shown,
 * and a JOptionPane resets its value when its shown event comes, so an answer given at once can be lost or leave the caller waiting.
 */
public class DialogAnswerer extends ExternalResource implements Runnable {

	/**
	 * Iterating a synchronized list needs its lock, hence the copy under it in getTexts.
	 */
	private final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
	private static final long SETTLE_MILLIS = 200;
	/** per dialog, when it was first seen showing; 0 once answered */
	private final Map<Window, Long> seenShowing = Collections.synchronizedMap(new IdentityHashMap<Window, Long>());
	private volatile String[] buttonAnswers = { "buttonOk" };
	private volatile File fileAnswer = null;
	private volatile boolean running = true;
	private final Thread thread = new Thread(this, "dialog answerer");

	protected void before() {
		// A daemon thread cannot keep the JVM alive if after is never reached.
		thread.setDaemon(true);
		thread.start();
	}

	protected void after() {
		// The loop sees the volatile flag within one 50 ms sleep, and join waits until it has
		// stopped.
		running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag that join cleared.
			Thread.currentThread().interrupt();
		}
	}

	/** @param buttonAnswers the names of the buttons to press, the first that a dialog has */
	public void setButtonAnswer(String... buttonAnswers) {
		this.buttonAnswers = buttonAnswers;
	}

	public void setFileAnswer(File fileAnswer) {
		this.fileAnswer = fileAnswer;
	}

	/** @return the texts of the dialogs answered so far, in order */
	public List<String> getTexts() {
		synchronized (texts) {
			return new ArrayList<String>(texts);
		}
	}

	public void run() {
		while (running) {
			// Window.getWindows also returns hidden windows, so only showing dialogs are
			// considered.
			for (Window window : Window.getWindows()) {
				if (window instanceof Dialog && window.isShowing()) {
					Long seen = seenShowing.get(window);
					long now = System.currentTimeMillis();
					// The first sighting is timestamped; the answer follows once SETTLE_MILLIS
					// have passed, and the timestamp becomes 0 so no dialog is answered twice.
					if (seen == null) {
						seenShowing.put(window, Long.valueOf(now));
					} else if (seen.longValue() > 0 && now - seen.longValue() >= SETTLE_MILLIS) {
						seenShowing.put(window, Long.valueOf(0));
						answer((Dialog) window);
					}
				}
			}
			try {
				// With this poll a dialog is answered between 200 and 250 ms after it is first
				// seen.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void answer(final Dialog dialog) {
		if (dialog instanceof FileDialog) {
			final FileDialog fileDialog = (FileDialog) dialog;
			// The answer is read once, so a later setFileAnswer does not change this dialog's
			// answer.
			final File file = fileAnswer;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (file != null) {
						fileDialog.setDirectory(file.getParent() + File.separator);
					}
					// A null file cancels the dialog, so the caller gets no file.
					fileDialog.setFile(file == null ? null : file.getName());
					fileDialog.setVisible(false);
				}
			});
			return;
		}
		final JOptionPane pane = (JOptionPane) find(dialog, JOptionPane.class, null);
		if (pane != null) {
			// The text is recorded before the answer is given, so it is in getTexts by the time
			// the caller goes on.
			texts.add(String.valueOf(pane.getMessage()));
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Setting the value closes the pane's dialog; it runs on the event thread, as
					// Swing requires.
					pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
				}
			});
			return;
		}
		StringBuilder text = new StringBuilder();
		collectText(dialog, text);
		texts.add(text.toString());
		AbstractButton found = null;
		// The first name in the list that the dialog has is pressed.
		for (int i = 0; found == null && i < buttonAnswers.length; i++) {
			found = (AbstractButton) find(dialog, AbstractButton.class, buttonAnswers[i]);
		}
		final AbstractButton button = found;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (button != null) {
					button.doClick();
				} else {
					// With no matching button the dialog is just hidden.
					dialog.setVisible(false);
				}
			}
		});
	}

	/**
	 * Depth-first, returning the first match in component order; a null name matches any component
	 * of the type.
	 */
	private static Component find(Container container, Class<?> type, String name) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (name == null || name.equals(component.getName()))) {
				return component;
			}
			if (component instanceof Container) {
				Component found = find((Container) component, type, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collectText(Container container, StringBuilder text) {
		for (Component component : container.getComponents()) {
			if (component instanceof JTextComponent) {
				text.append(((JTextComponent) component).getText()).append('\n');
			} else if (component instanceof javax.swing.JLabel) {
				text.append(((javax.swing.JLabel) component).getText()).append('\n');
			}
			if (component instanceof Container) {
				collectText((Container) component, text);
			}
		}
	}
}
