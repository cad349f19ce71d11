/*
 * Checks the Japanese package's user settings window. A valid customer ID, name and telephone
 * number must be saved and shown again after a restart. Invalid entries must each be refused with
 * their own message. enter opens a fresh frame for each attempt, fills the three fields, calls
 * save and disposes the frame. Because of this, every refused attempt adds exactly one recorded
 * dialog text.
 */
package jp.co.zenrefen.filechecker.usersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTextField;

import jp.co.zenrefen.filechecker.DialogAnswerer;
import jp.co.zenrefen.filechecker.TestApplication;
import jp.co.zenrefen.filechecker.config.UserConfig;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.ScreenUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class JpUserSettingFrameTest {

	@Rule
	public DialogAnswerer answerer = new DialogAnswerer();

	@Before
	public void setUp() throws Exception {
		TestApplication.start(0);
	}

	private JpUserSettingFrame openFrame() {
		JpUserSettingFrame frame = new JpUserSettingFrame();
		frame.initialize();
		frame.setDefaultValue();
		return frame;
	}

	private static JTextField field(JpUserSettingFrame frame, String name) {
		return (JTextField) ScreenUtils.getChildComponent(frame.getMainPanel(), name);
	}

	/**
	 * A fresh frame for each attempt means no field value is left over from the previous try.
	 */
	private boolean enter(String id, String name, String tel) {
		JpUserSettingFrame frame = openFrame();
		field(frame, "customerId").setText(id);
		field(frame, "customerName").setText(name);
		field(frame, "customerTel").setText(tel);
		boolean saved = frame.save();
		frame.dispose();
		return saved;
	}

	@Test
	public void savedCustomerIsShownAtTheNextStart() throws Exception {
		JpUserSettingFrame first = openFrame();
		// The version label is filled before any customer values are saved.
		assertEquals("バージョン 3.0.0",
				((JLabel) ScreenUtils.getChildComponent(first.getMainPanel(), "labelVersion")).getText());
		first.dispose();

		assertTrue(enter("912345", "山田 太郎", "03-1234-5678"));
		assertEquals(Arrays.asList(ApplicationUtils.getMessage("message.V100.settingSaved")), answerer.getTexts());

		TestApplication.restart(0);
		JpUserSettingFrame next = openFrame();
		assertEquals("912345", field(next, "customerId").getText());
		assertEquals("山田 太郎", field(next, "customerName").getText());
		assertEquals("03-1234-5678", field(next, "customerTel").getText());
		next.dispose();
	}

	@Test
	public void invalidEntriesAreRefusedWithTheirMessages() throws Exception {
		// Each row changes one field of an otherwise valid entry. A full-width first digit gives
		// 406. A first digit other than 9 or a seventh digit gives 404. Brackets in the telephone
		// number give 405.
		String[][] cases = {
				{ "", "name", "0312345678", "message.error.401" },
				{ "912345", "", "0312345678", "message.error.402" },
				{ "912345", "name", "", "message.error.403" },
				{ "９12345", "name", "0312345678", "message.error.406" },
				{ "812345", "name", "0312345678", "message.error.404" },
				{ "9123456", "name", "0312345678", "message.error.404" },
				{ "912345", "name", "03(1234)5678", "message.error.405" },
		};
		for (String[] entry : cases) {
			assertFalse(entry[3], enter(entry[0], entry[1], entry[2]));
		}
		// Exactly one dialog per refused row, with no confirmation among them, and in row order.
		assertEquals(cases.length, answerer.getTexts().size());
		for (int i = 0; i < cases.length; i++) {
			assertEquals(ApplicationUtils.getMessage(cases[i][3]), answerer.getTexts().get(i));
		}
		TestApplication.restart(0);
		// After the restart the ID is still empty, so none of the refused entries was stored.
		assertEquals("", new UserConfig().getUserId());
	}
}
